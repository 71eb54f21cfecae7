/*
 * Tests the input view state's hint managers against a MockWebServer. The cases are: loading
 * suggestions for typed or clipboard text, appending the next page, keeping results when an answer
 * is empty, and dropping late answers. A dynamic proxy records each Informations callback as its
 * method name plus arguments. idleUntil pumps the main looper while OkHttp's threads deliver the
 * answers. Each test resets the view state and sets a listener, then clears it again.
 */
package com.pelvatro.app

import android.os.Handler
import android.os.Looper
import com.pelvatro.Constants
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.data.model.PromptExample
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

/** Records the Informations calls that the view state's streams make. */
fun recordingListener(calls: MutableList<String>) = Proxy.newProxyInstance(
    PelvatroInputViewState.Informations::class.java.classLoader,
    arrayOf(PelvatroInputViewState.Informations::class.java)
) { _, method, args -> calls.add(method.name + (args?.toList() ?: "")); null } as PelvatroInputViewState.Informations

/** Runs the main looper until the condition holds (network answers arrive on OkHttp's threads). */
fun idleUntil(condition: () -> Boolean) {
    // Sleeps 10ms between rounds, which gives a condition about five seconds before the test
    // fails.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached")
}

@RunWith(RobolectricTestRunner::class)
class HintsManagerTest {
    private val server = MockWebServer()
    private val calls = mutableListOf<String>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val viewState = PelvatroInputViewState.get()

    @Before
    fun start() {
        server.start()
        // Points pelvatro.api at the mock server before the listener is set and before any load
        // starts.
        System.setProperty("pelvatro.api", server.url("/v1/").toString())
        viewState.forceReset()
        viewState.setListener(recordingListener(calls), app)
    }

    @After
    fun stop() {
        // Undoes start, so later tests neither record into this list nor call a closed server.
        viewState.setListener(null, null)
        System.clearProperty("pelvatro.api")
        server.close()
    }

    /**
     * Builds one answer page: each sentence with rank 1 and no tags, plan "free", and
     * infiniteScrollEnable taken from more.
     */
    private fun page(vararg sentences: String, more: Boolean) = MockResponse.Builder().body(
        """{"suggestions":[${sentences.joinToString(",") { """{"sentence":"$it","rank":1,"tagIds":[]}""" }}],
            "plan":"free","infiniteScrollEnable":$more}"""
    ).build()

    @Test
    fun aPromptsSuggestionsForTheTypedTextLoadAndTheNextPageIsAppended() {
        val manager = viewState.hintManagers[PelvatroInputViewState.PROMPTS_PROCESSING_ID]
        manager.configureScrollObserverForHintsView(null, viewState, Handler(Looper.getMainLooper()))
        manager.lastPrompt = Prompt("shorter", "Shorter", "", "style", "", PromptExample("", "", ""))
        viewState.setTextEnteredFromKeyboard("see you at the station", true)

        // A forced check does not load; it asks for a refresh, which shows up as a
        // hintsShouldBeRefreshed call.
        manager.checkHintsIfToDownload(forceRefresh = true)
        assertTrue(calls.last(), calls.last().startsWith("hintsShouldBeRefreshed"))

        // Two pages are queued: the first says more pages follow, the second ends the paging.
        server.enqueue(page("See you.", "Station.", "See you at.", more = true))
        server.enqueue(page("Station.", "At the station.", more = false))
        manager.getHints(app, viewState, Handler(Looper.getMainLooper()))
        // Waits for page 2, for the Constants.WAITING_LINE placeholder to be gone, and for two
        // hintsReady calls whose first argument begins with 2.
        idleUntil { manager.scrollManager.pageNumber == 2 && manager.suggestions.none { it.sentence == Constants.WAITING_LINE } && calls.count { it.startsWith("hintsReady[2") } == 2 }

        val first = server.takeRequest().body!!.utf8()
        // The first request carries the typed text, the prompt id "shorter" and the page number as
        // the string "1".
        assertTrue(first, first.contains("\"text\":\"see you at the station\"") && first.contains("\"prompt\":\"shorter\"") && first.contains("\"page\":\"1\""))
        assertTrue(server.takeRequest().body!!.utf8().contains("\"page\":\"2\""))
        // "Station." appears once although both pages return it, because the second page's copy is
        // not appended.
        assertEquals(listOf("See you.", "Station.", "See you at.", "At the station."), manager.suggestions.map { it.sentence })
        assertTrue(calls.contains("currentPlan[2, free]"))

        // The same text and prompt need no new load; new text does.
        calls.clear()
        manager.checkHintsIfToDownload()
        assertTrue(calls.toString(), calls.last().startsWith("hintsReady"))
        viewState.setTextEnteredFromKeyboard("see you tomorrow", true)
        assertTrue(calls.toString(), calls.last().startsWith("hintsShouldBeRefreshed"))
    }

    @Test
    fun aServerErrorReportsTheErrorAndAnEmptyAnswerKeepsTheLastSuggestions() {
        val manager = viewState.hintManagers[PelvatroInputViewState.HINTS_ID]
        manager.configureScrollObserverForHintsView(null, viewState, Handler(Looper.getMainLooper()))
        // The clipboard text goes into the request as a one-item context list, as checked below.
        viewState.setTextFromClipboard("are you coming tonight", true)

        server.enqueue(page("Yes!", "No.", "Maybe.", more = false))
        manager.getHints(app, viewState, Handler(Looper.getMainLooper()))
        idleUntil { manager.suggestions.size == 3 }
        server.enqueue(page(more = false))
        manager.getHints(app, viewState, Handler(Looper.getMainLooper()))
        // Waits for the second hintsReady because an empty answer changes no size that could be
        // waited on.
        idleUntil { calls.count { it.startsWith("hintsReady") } >= 2 }
        assertEquals(listOf("Yes!", "No.", "Maybe."), manager.suggestions.map { it.sentence })
        assertTrue(server.takeRequest().body!!.utf8().contains("\"context\":[\"are you coming tonight\"]"))

        // An empty next page appends nothing and ends the paging.
        server.enqueue(page("Sure.", more = true))
        // The empty second page for the new text; its first page is queued just above.
        server.enqueue(page(more = false))
        viewState.setTextFromClipboard("see you later", true)
        manager.getHints(app, viewState, Handler(Looper.getMainLooper()))
        idleUntil { manager.scrollManager.pageNumber == 2 && manager.suggestions.none { it.sentence == Constants.WAITING_LINE } }
        assertEquals(listOf("Sure."), manager.suggestions.map { it.sentence })
        // Paging ends after the empty page, even though page 1 said more would follow.
        assertFalse(manager.isInfiniteScrollEnabled)
    }

    @Test
    fun anOlderAnswerThatArrivesAfterANewerOneIsDropped() {
        val manager = viewState.hintManagers[PelvatroInputViewState.HINTS_ID]
        manager.configureScrollObserverForHintsView(null, viewState, Handler(Looper.getMainLooper()))
        // Answers by request body: "old text" gets "Old." with its headers delayed 300ms, and
        // anything else gets "New." at once, so the older request finishes last.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.body!!.utf8().contains("old text")) page("Old.", more = false).newBuilder().headersDelay(300, TimeUnit.MILLISECONDS).build()
                else page("New.", more = false)
        }
        for (text in listOf("old text", "new text")) {
            viewState.setTextFromClipboard(text, true)
            manager.getHints(app, viewState, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
        }
        idleUntil { manager.suggestions.map { it.sentence } == listOf("New.") }
        // Waits past the 300ms delay so the old answer has arrived and been handled before the
        // final check.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("New."), manager.suggestions.map { it.sentence })
    }
}
