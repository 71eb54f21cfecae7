/*
 * Runs the app's tag and suggestion repositories, as MyProvider builds them, against a
 * BackendServer started for each test on a free loopback port, with pelvatro.api pointing at its
 * /v1/ root. The expected strings follow from the server's language files and its Rules. The
 * server's clicks and answers fields show what the app sent.
 */
package com.pelvatro.stub

import com.pelvatro.app.MyProvider
import com.pelvatro.keyboard.data.api.ConversationAnswerBody
import com.pelvatro.keyboard.data.api.ConversationRequest
import com.pelvatro.keyboard.data.model.DatingConversation
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Paths

/** The app's repositories against the stand-in backend of stubs/. */
@RunWith(RobolectricTestRunner::class)
class BackendServerTest {
    private val backend = BackendServer(Paths.get("stubs/data"))
    /**
     * A getter, so each use asks MyProvider for the current application's provider.
     */
    private val provider get() = MyProvider.get(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        backend.start(0)
        System.setProperty("pelvatro.api", "http://127.0.0.1:${backend.port()}/v1/")
    }

    @After
    fun stop() {
        System.clearProperty("pelvatro.api")
        backend.stop()
    }

    @Test
    fun promptsArePerLanguageAndSuggestionsFollowTheTextAndPrompt() = runBlocking {
        assertEquals(listOf("Shorter", "Polite", "Enthusiastic"), provider.tagsRepository.getPromptsProcessing().first.map { it.name })
        // After switching to de, the prompt lists come from de.json. The plan stays free because
        // every BackendServer answer that carries a plan says free.
        provider.userPreferences.setLangugageCode("de")
        assertEquals("Kürzer", provider.tagsRepository.getPromptsProcessing().first[0].name)
        assertEquals("free", provider.tagsRepository.getPlanInfo())

        // Under prompt polite, the server strips trailing punctuation, capitalises the text,
        // lower-cases it and wraps it: Please, send me the report. Thank you!
        val polite = provider.suggestionsRepository.getSuggestions(0, "app", emptyList(), null, "send me the report", "polite")
        assertEquals("Please, send me the report. Thank you!", polite[0].sentence)
        val question = provider.suggestionsRepository.getSuggestions(0, "app", emptyList(), null, "I moved to Lisbon", "question")
        // The second question suggestion uses the longest word once non-letters are dropped:
        // Lisbon, with 6 letters, beats moved, with 5.
        assertEquals("What do you think about Lisbon?", question[1].sentence)
        assertTrue(provider.tagsRepository.sendSuggestionClick(com.pelvatro.keyboard.data.api.SuggestionClick(polite[0].sentence)))
        // clicks is the server's in-memory record of each PATCH suggestions/click, in arrival
        // order.
        assertEquals(listOf(polite[0].sentence), backend.clicks)
    }

    @Test
    fun aDatingConversationIsCreatedListedChangedAnsweredAndDeleted() = runBlocking {
        val repo = provider.tagsRepository
        // The id used from here on is the one the server generated when the conversation was
        // posted.
        val id = repo.postConversation(DatingConversation("", "Beach", "Mia", "female", 28)).getOrThrow()
        assertEquals(listOf("Mia"), repo.getConversations().map { it.name })

        // Two getOrThrow calls unwrap a result nested inside a result, failing the test on either
        // error.
        repo.putConversation(DatingConversation(id, "Beach", "Mia", "female", 29)).getOrThrow().getOrThrow()
        assertEquals(29, repo.getConversations().single().age)
        val options = repo.getConversationOptionsForId(id)
        // Picks playful for the mood option and the first value for every other option; the
        // server's reply rule reads only the mood.
        val chosen = options.copy(options = options.options.map { it.copy(selectedValues = mutableListOf(if (it.optionKey == "mood") "playful" else it.values[0])) })
        repo.updateDatingConversationOptions(id, chosen).getOrThrow().getOrThrow()

        // k = 2 keeps the first two of the server's five reply templates. The topic is surfing,
        // the longest word of the message, and the mood is the playful chosen above.
        val replies = repo.getConversationReplies(id, ConversationRequest("I love surfing", 2))!!.replies
        assertEquals(listOf("That's lovely, Mia! Tell me more about surfing.", "Ha, surfing? I'm playful now, Mia."), replies)
        assertTrue(repo.setConversationAnswer(id, ConversationAnswerBody(replies[0])))
        assertEquals(listOf(replies[0]), backend.answers[id])

        repo.deleteDatingConversation(id).getOrThrow().getOrThrow()
        assertTrue(repo.getConversations().isEmpty())
        // Once the conversation is deleted, the server answers 404 for its id, so recording an
        // answer must not report true.
        assertNotEquals(true, repo.setConversationAnswer(id, ConversationAnswerBody("x")))
    }
}
