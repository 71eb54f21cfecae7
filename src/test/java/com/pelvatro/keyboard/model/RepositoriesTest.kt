/*
 * Runs the network repositories against a local MockWebServer, whose URL reaches the client
 * through the pelvatro.api system property. RepositoriesTest takes the repositories from
 * MyProvider and checks paths, headers, bodies, reply mapping, the static last status codes and
 * the plan info written to GlobalApiInfo. FilterRepositoriesTest builds the tag and bundle
 * repositories through their generated factories over NetworkModule's Retrofit, and checks the
 * saved selection flags and the fallback to local names on errors.
 */
package com.pelvatro.keyboard.model

import com.pelvatro.app.MyProvider
import com.pelvatro.keyboard.GlobalApiInfo
import com.pelvatro.keyboard.data.model.DatingConversation
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The repositories as the application's Hilt graph creates them, against a MockWebServer backend. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val server = MockWebServer()
    /**
     * A getter, so each use asks MyProvider again for the application's provider.
     */
    private val provider get() = MyProvider.get(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        server.start()
        // Points the API base at this server's /v1/ path, and the request targets asserted below
        // are built under it.
        System.setProperty("pelvatro.api", server.url("/v1/").toString())
        // Each test starts with no plan or trial, so a null plan after an error reply shows that
        // the error wrote nothing.
        GlobalApiInfo.clear()
    }

    @After
    fun stop() {
        System.clearProperty("pelvatro.api")
        server.close()
    }

    /**
     * Queues one reply, and the server hands out queued replies in order, one per request.
     */
    private fun answer(code: Int, body: String) =
        server.enqueue(MockResponse.Builder().code(code).body(body).build())

    @Test
    fun promptsAreFetchedForTheSuggestionLanguageWithTheClientHeadersAndSetThePlan() = runBlocking {
        // The suggestion language set here becomes the path segment, giving /v1/de/prompts/reply.
        provider.userPreferences.setLangugageCode("de")
        answer(200, """{"prompts":[{"id":"p1","name":"Kürzer","icon":"","categoryId":"c","description":"",
            "example":{"copiedText":"","enabled":"","disabled":""}}],"promptCategories":[],
            "plan":"premium","trial":true,"trialEndsAt":"2999-01-01T00:00:00Z"}""")

        val (prompts, _) = provider.tagsRepository.getPromptsReply()

        val request = server.takeRequest()
        assertEquals("/v1/de/prompts/reply", request.target)
        assertEquals("android", request.headers["X-CLIENT-ID"])
        assertTrue(request.headers["X-API-Key"]!!.isNotEmpty())
        assertEquals(listOf("Kürzer"), prompts.map { it.name })
        assertEquals(200, PromptsRepository.lastPromptsReplyCode)
        // The plan, trial and trialEndsAt fields of the prompts reply land in GlobalApiInfo, and
        // the far-off end date gives a positive day count.
        assertEquals("premium", GlobalApiInfo.plan)
        assertTrue(GlobalApiInfo.trial)
        assertTrue(GlobalApiInfo.daysLeftOnTrial()!! > 0)
    }

    @Test
    fun aServerErrorGivesEmptyPromptListsAndKeepsTheStatus() = runBlocking {
        answer(503, "")
        val (prompts, categories) = provider.tagsRepository.getPromptsProcessing()
        assertTrue(prompts.isEmpty() && categories.isEmpty())
        // The failing status is kept in a static field even though both lists come back empty.
        assertEquals(503, PromptsRepository.lastPromptProcessingCode)
        assertEquals(null, GlobalApiInfo.plan)
    }

    @Test
    fun aNewConversationGetsTheIdTheServerGives() = runBlocking {
        answer(200, """{"conversation_id":"c-7"}""")
        val result = provider.tagsRepository.postConversation(DatingConversation("", "Anna", "Anna", "female", 30))
        // The reply's conversation_id becomes the Result's value.
        assertEquals("c-7", result.getOrNull())
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertTrue(request.body!!.utf8().contains("\"conversation_name\":\"Anna\""))

        // A reply without conversation_id yields a failed Result.
        answer(200, """{"other":"x"}""")
        assertTrue(provider.tagsRepository.postConversation(DatingConversation("", "B", "B", "male", 20)).isFailure)
    }

    @Test
    fun suggestionsAreAskedForTheTextAndPromptAndMapped() = runBlocking {
        answer(200, """{"suggestions":[{"sentence":"Hi there","translated":"Hallo","rank":1,"tagIds":[],"locked":true}],
            "plan":"free","context":["ctx"],"infiniteScrollEnable":true}""")

        val result = provider.suggestionsRepository.getSuggestions(2, "com.chat", listOf("ctx"), "de", "hi", "p9", 5, 6)

        val request = server.takeRequest()
        assertEquals("/v1/en/suggestionsprompt", request.target)
        val body = request.body!!.utf8()
        // The page goes into the body as the string 2, while 5 arrives as the number
        // textTimestamp.
        listOf("\"applicationId\":\"com.chat\"", "\"prompt\":\"p9\"", "\"page\":\"2\"", "\"text\":\"hi\"",
            "\"translateLang\":\"de\"", "\"textTimestamp\":5").forEach { assertTrue(body, body.contains(it)) }
        val s = result.single()
        assertEquals("Hi there", s.sentence)
        assertTrue(s.locked && s.infiniteScrollEnable)
        assertEquals("free", s.additionalData?.plan)
        // With translatedPressed set, returnSentence gives the translated text instead of the
        // sentence.
        s.translatedPressed = true
        assertEquals("Hallo", s.returnSentence())

        // In translate mode the request goes out under the source language; with no prompt, the chosen bundle goes.
        provider.userPreferences.run { setLangugageCodeFrom("es"); setLangugageCodeTo("fr"); setTranslate(true); saveSelectedBundleId("b-love") }
        answer(200, """{"suggestions":[]}""")
        provider.suggestionsRepository.getSuggestions(0, "p", emptyList(), "fr", "hola")
        val translated = server.takeRequest()
        assertEquals("/v1/es/suggestionsprompt", translated.target)
        assertTrue(translated.body!!.utf8().contains("\"prompt\":\"b-love\""))

        answer(500, "")
        assertTrue(provider.suggestionsRepository.getSuggestions(0, "p", emptyList(), null, "x").isEmpty())
        assertEquals(500, SuggestionsRepository.lastSuggestionCode)
    }
}

/** The filter repositories, built by their factories over NetworkModule's Retrofit. */
@RunWith(RobolectricTestRunner::class)
class FilterRepositoriesTest {
    private val server = MockWebServer()

    @Test
    fun tagsAndBundlesAreMappedWithTheSavedSelectionAndFallBackToLocalNames() = runBlocking {
        server.start()
        System.setProperty("pelvatro.api", server.url("/v1/").toString())
        // NetworkModule is made directly, with no Hilt graph, after pelvatro.api is set, so its
        // Retrofit targets this server.
        val module = com.pelvatro.keyboard.data.NetworkModule()
        val retrofit = module.provideRetrofit(module.provideOkHttpClient())
        val prefs = MyProvider.get(RuntimeEnvironment.getApplication()).userPreferences
        val language = com.pelvatro.keyboard.util.LanguageCodeProvider(prefs)
        // These saved selections decide isSelected in the mapped results: t2, b1 and d2.
        prefs.saveSelectedTagsIds(listOf("t2"))
        prefs.saveSelectedBundleId("b1")
        prefs.saveSelectedDatingBundleId("d2")
        // The generated factories take each class's constructor arguments in its own order, so the
        // tags repository gets prefs before the language provider, while the bundle repositories
        // get prefs after it.
        val tags = TagsRepository_Factory.newInstance(module.provideTagsApi(retrofit), prefs, language)
        val bundles = BundlesRepository_Factory.newInstance(module.provideBundlesApi(retrofit), language, prefs)
        val datingBundles = DatingBundlesRepository_Factory.newInstance(module.provideDatingBundlesApi(retrofit), language, prefs)

        server.enqueue(MockResponse.Builder().body("""{"prompts":[{"id":"t1","name":"A"},{"id":"t2","name":"B"}]}""").build())
        assertEquals(listOf(false, true), tags.getTags().map { it.isSelected })
        server.enqueue(MockResponse.Builder().body("""{"bundles":[{"id":"b1","name":"Love","description":"d","price":4.99,"imgUrl":"u"}]}""").build())
        val bundle = bundles.getBundles().single()
        // Both requests are read only now, the tags call first and then the bundles call.
        assertEquals("/v1/en/prompts", server.takeRequest().target)
        assertEquals("/v1/en/bundles", server.takeRequest().target)
        assertTrue(bundle.isSelected)
        // A numeric price in the JSON maps to the string 4.99.
        assertEquals("4.99", bundle.price)
        server.enqueue(MockResponse.Builder().body("""{"bundles":[{"id":"d1","name":"Date","row":0,"label":""},{"id":"d2","name":"Fun","row":1,"label":""}]}""").build())
        assertEquals(listOf(false, true), datingBundles.getBundles().map { it.isSelected })

        // On a 500 for tags and a 404 for bundles, both repositories fall back to the local
        // PelvatroPOCDB.getTags() names.
        server.enqueue(MockResponse.Builder().code(500).build())
        assertEquals(PelvatroPOCDB.getTags(), tags.getTags().map { it.name })
        server.enqueue(MockResponse.Builder().code(404).build())
        assertEquals(PelvatroPOCDB.getTags(), bundles.getBundles().map { it.name })
        System.clearProperty("pelvatro.api")
        server.close()
    }
}
