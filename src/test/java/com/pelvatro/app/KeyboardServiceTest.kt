/*
 * Drives the keyboard service's input view, attached under one EditText, the way a user would: it
 * taps keys found through the Compose semantics tree of the FlorisKeyboardView, taps panel views
 * by id or by shown text, and checks what lands in the field, in the hint state or in the
 * MainActivity intent a gate starts. Tests that need suggestions first point the "pelvatro.api"
 * system property at the stub BackendServer or at a MockWebServer and sign in a paying user, and
 * only then make the input view. They sign out and clear the property in a finally block. After
 * each test the services are stopped and the embedded keyboard's output hook is dropped.
 */
package com.pelvatro.app

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelvatro.app.prefshelpers.HelperKeyboardHeight
import com.pelvatro.keyboard.view.FlorisKeyboardView
import com.pelvatro.keyboard.view.flipperviews.PleaseUpgradeToPremiumView
import dev.garroren.florisboard.FlorisStandalone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import com.pelvatro.keyboard.data.model.DatingConversation
import com.pelvatro.keyboard.data.model.PelvatroProfile
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.google.firebase.auth.FirebaseAuth
import com.pelvatro.stub.BackendServer
import java.nio.file.Paths
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The keyboard service: its input view under a focused field types, gates and fills in suggestions. */
@RunWith(RobolectricTestRunner::class)
class KeyboardServiceTest {

    /**
     * Every test in this instance targets this field: inputView attaches the keyboard under it, so
     * typed and chosen text is read back from its text.
     */
    private val field = EditText(RuntimeEnvironment.getApplication())

    @Before
    fun start() = freshViewState()

    /** The embedded keyboard outlives a service: the next test's keyboard types on its own. */
    @After
    fun releaseTheKeyboard() {
        // Services are stopped first, then the hook on FlorisStandalone.keyboardManager.value is
        // cleared, since that manager is reached statically rather than through a service.
        stopServices()
        FlorisStandalone.keyboardManager.value.onKeyOutput = null
    }

    private fun inputView() = keyboardUnder(field)

    /**
     * Reaches the keys through FlorisKeyboardView's first child, a ComposeView, and that view's
     * first child, its ViewRootForTest. Merged semantics nodes are keyed by their first content
     * description. All nodes without a description share the null key, and when two nodes share a
     * description the later one wins, as associateBy keeps the last.
     */
    private fun View.keys() = ((firstOf(FlorisKeyboardView::class.java)!!.getChildAt(0) as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner
        .getAllSemanticsNodes(mergingEnabled = true).associateBy { it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.firstOrNull() }

    /**
     * Drops the null key, leaving the described nodes in first-seen order.
     */
    private fun View.keyNames() = keys().keys.filterNotNull()

    /**
     * keys() is read again for every name rather than once, so a key that only appears after the
     * previous tap is still found. The tap invokes the node's OnClick semantics action directly,
     * and a key without one fails on !!.
     */
    private fun View.type(vararg names: String) {
        for (key in names) {
            idleUntil { keys().containsKey(key) }
            keys()[key]!!.config[SemanticsActions.OnClick].action!!.invoke()
            // An always-true condition, so idleUntil runs once after each tap before the next key
            // is looked up.
            idleUntil { true }
        }
    }

    @Test
    fun theInputViewTypesIntoTheFocusedField() {
        val keyboard = inputView()
        // Shift capitalises only the next letter: "h" gives "H" and the later letters stay lower
        // case, giving "Hello, world.". Backspace then removes the trailing period.
        keyboard.type("shift", "h", "e", "l", "l", "o", "comma", "space", "w", "o", "r", "l", "d", "period")
        assertEquals("Hello, world.", field.text.toString())
        keyboard.type("backspace")
        assertEquals("Hello, world", field.text.toString())
    }

    /**
     * Reads the next activity the app asked to start and requires it to be MainActivity. Returns
     * its "key" extra, or -1 when the intent has none. MainActivityTest maps these keys to
     * screens.
     */
    private fun startedKey(): Int {
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        return started.getIntExtra("key", -1)
    }

    @Test
    fun theGatesAskALoggedOutUserToLogInAndAnUnpaidOneToUpgrade() {
        val panel = inputView()
        panel.findViewById<View>(R.id.tabReply).performClick()
        idleUntil { panel.findViewById<View>(R.id.buttonPleaseLogin)?.isShown == true }
        panel.findViewById<View>(R.id.buttonPleaseLogin).performClick()
        // 102 is the key that MainActivityTest opens as StateUserProfileNotLogged.
        assertEquals(102, startedKey())

        // Now signed in but not paying: the same tab shows the upgrade gate, whose own button
        // reuses the buttonPleaseLogin id.
        signIn("lou@example.org")
        panel.findViewById<View>(R.id.tabReply).performClick()
        // The wait accepts either an "Upgrade" text or a shown PleaseUpgradeToPremiumView, but the
        // next line needs the view itself.
        idleUntil { panel.shows("Upgrade") || panel.allViews().any { it.isShown && it is PleaseUpgradeToPremiumView } }
        panel.allViews().first { it.isShown && it is PleaseUpgradeToPremiumView }.findViewById<View>(R.id.buttonPleaseLogin).performClick()
        // 104 is the upgrade key; MainActivityTest shows it handing a logged-out user on to
        // sign-in.
        assertEquals(104, startedKey())
        // FirebaseAuth.getInstance() is shared by all tests, so this user is signed out here.
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun theLanguageButtonCyclesTheLanguageAndALongPressOpensTheLanguages() {
        val prefs = MyProvider.get(RuntimeEnvironment.getApplication()).userPreferences
        // Starting from German makes the cycle below run de, en-US, de.
        prefs.setLangugageCode("de")
        val panel = inputView()
        val button = panel.findViewById<TextView>(R.id.pelvatro_language_button)
        // Each click moves to the next language. The pair gives the stored code and the first six
        // single-letter key names of that layout: German shows qwertz and US English shows qwerty.
        for ((code, layout) in listOf("de" to "qwertz", "en-US" to "qwerty", "de" to "qwertz")) {
            button.performClick()
            assertEquals(code, prefs.keyboardCode)
            // Only the locale's language is compared: "en-US".take(2) gives "en".
            idleUntil { FlorisStandalone.subtypeManager.value.activeSubtypeFlow.value.primaryLocale.language == code.take(2) }
            idleUntil { panel.keyNames().filter { it.length == 1 }.take(6).joinToString("") == layout }
        }
        button.performLongClick()
        // 101 opens the language list, StateSettingsLanguagesListSuggestions in MainActivityTest.
        assertEquals(101, startedKey())
    }

    /** Taps the text shown that starts so: the nearest view around it that takes taps. */
    private fun View.tapText(text: String) {
        // first throws when no shown TextView starts with the text. The loop then climbs the
        // parents until one has a click listener, and !! fails if none does.
        var view: View? = this.allViews().first { it.isShown && it is TextView && it.text.startsWith(text) }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    private fun View.shows(text: String): Boolean {
        // Measures unbounded and lays the panel out at 1080 by 3000 before searching. A
        // RecyclerView creates its row views only during layout, so this lets rows that arrived
        // since the last pass be found.
        measure(0, 0); layout(0, 0, 1080, 3000)
        return this.allViews().any { it.isShown && it is TextView && it.text.startsWith(text) }
    }

    /** Runs the steps against the stand-in backend, signed in as a paying user. */
    private fun withPaidBackend(email: String, steps: (BackendServer) -> Unit) {
        // start(0) lets the server pick a port, which is read back through port() to build the
        // base URL.
        val backend = BackendServer(Paths.get("stubs/data")).apply { start(0) }
        // The property is set and the user signed in before the steps run, because each test makes
        // its input view inside the steps.
        System.setProperty("pelvatro.api", "http://127.0.0.1:${backend.port()}/v1/")
        signInAndPay(email)
        try {
            steps(backend)
        } finally {
            FirebaseAuth.getInstance().signOut()
            System.clearProperty("pelvatro.api")
            backend.stop()
        }
    }

    @Test
    fun aProcessingPromptsSuggestionReplacesTheFieldsText() {
        withPaidBackend("kim@example.org") {
            val panel = inputView()
            // Types "call me" into the field first; the processing prompt below works on that
            // text.
            panel.type("c", "a", "l", "l", "space", "m", "e")
            panel.findViewById<View>(R.id.tabProcessing).performClick()
            panel.findViewById<View>(R.id.pelvatro_prompts_back).performClick()
            idleUntil { panel.shows("Polite") }
            panel.tapText("Polite")
            idleUntil { panel.shows("Please, call me. Thank you!") }
            panel.tapText("Please, call me. Thank you!")
            // The field ends holding only the suggestion, not "call me" followed by it.
            idleUntil { field.text.toString() == "Please, call me. Thank you!" }
        }
    }

    @Test
    fun aSuggestionWithPlaceholdersIsFilledInTheTemplatePanel() {
        val server = MockWebServer()
        // Answers by path. The processing prompt list holds one prompt, "Invite", in a "tone"
        // category. The suggestions path returns one sentence that holds a {TIME} placeholder. Any
        // other path gets a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.url.encodedPath) {
                "/v1/en/prompts/process" -> MockResponse.Builder().body("""{"prompts":[{"id":"invite","name":"Invite","categoryId":"tone",
                    "description":"","example":{"copiedText":"","enabled":"","disabled":""},"locked":false,"isVisible":true}],"promptCategories":[{"id":"tone","name":"Tone","color":"#E91E63"}]}""").build()
                "/v1/en/suggestionsprompt" -> MockResponse.Builder().body("""{"suggestions":[{"sentence":"Meet me at {TIME}.","rank":1,"tagIds":[],"locked":false}]}""").build()
                else -> MockResponse.Builder().code(404).build()
            }
        }
        server.start()
        // server.url("/v1/") gives the base URL with the server's chosen port.
        System.setProperty("pelvatro.api", server.url("/v1/").toString())
        signInAndPay("max@example.org")
        try {
            val panel = inputView()
            panel.findViewById<View>(R.id.tabProcessing).performClick()
            idleUntil { panel.shows("Invite") }
            panel.tapText("Invite")
            idleUntil { panel.shows("Meet me at") }
            panel.tapText("Meet me at")
            idleUntil { panel.findViewById<View>(R.id.templateLayout).isShown }
            // Switches the keyboard so it types into the template panel's editTextTemplate instead
            // of the field, as the next assertion shows.
            panel.findViewById<View>(R.id.pelvatro_input_switch_to_text_input_button).performClick()
            panel.type("s", "i", "x")
            assertEquals("six", panel.findViewById<EditText>(R.id.editTextTemplate).text.toString())
            panel.findViewById<View>(R.id.buttonSaveTemplate).performClick()
            // Saving puts the typed value in place of {TIME}: "Meet me at {TIME}." becomes "Meet
            // me at six.".
            idleUntil { field.text.toString() == "Meet me at six." }
            // After saving, keys type into the field again, so the space lands after the period.
            panel.type("space")
            assertEquals("Meet me at six. ", field.text.toString())

            // A template that the app sends without removeField adds its sentence to the typed text.
            LocalBroadcastManager.getInstance(field.context).sendBroadcast(Intent("messageFromPelvatroApp")
                .putExtra("data", "template").putExtra("text", "Bye at {TIME}.").putExtra("removeField", false))
            // Idles the main looper for 250 ms so the local broadcast is delivered before the save
            // button is tapped.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250))
            panel.findViewById<View>(R.id.buttonSaveTemplate).performClick()
            // Nothing was typed for this template, so {TIME} stays as it is and the sentence
            // follows the earlier text, trailing space included.
            assertEquals("Meet me at six. Bye at {TIME}.", field.text.toString())
        } finally {
            FirebaseAuth.getInstance().signOut()
            System.clearProperty("pelvatro.api")
            server.close()
        }
    }

    @Test
    fun aFreshKeyboardsDatingTabListsTheConversationsAndAnswersTheCopiedMessageOfAChosenOne() {
        withPaidBackend("dan@example.org") { backend ->
            val app = RuntimeEnvironment.getApplication()
            // The conversation and profile are stored before inputView is called, so the new
            // keyboard's dating tab finds them when it first opens.
            runBlocking {
                MyProvider.get(app).tagsRepository.postConversation(DatingConversation("", "Picnic", "Kim", "female", 30))
                MyProvider.get(app).tagsRepository.putProfile(PelvatroProfile("", "Me", "", "", "", true, emptyList()))
            }
            val panel = inputView()
            panel.findViewById<View>(R.id.tabDating).performClick()
            idleUntil { panel.shows("Picnic") }
            panel.tapText("Picnic")
            // The copied text becomes the message shown for the chosen conversation and answered
            // by Generate.
            app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", "Do you like hiking?"))
            idleUntil { panel.shows("Do you like hiking?") }
            // More than one view may carry buttonGenerate, so the shown one is taken.
            panel.allViews().first { it.id == R.id.buttonGenerate && it.isShown }.performClick()
            idleUntil { panel.shows("That's lovely, Kim!") }
            panel.tapText("That's lovely, Kim!")
            val answer = field.text.toString()
            // The tap inserts the whole answer, even though tapText matched only its start.
            assertEquals("That's lovely, Kim! Tell me more about hiking.", answer)
            // The stub backend records the chosen answer. With one conversation, its map holds a
            // single list containing just this answer.
            idleUntil { backend.answers.values.singleOrNull() == listOf(answer) }
        }
    }

    @Test
    fun aPromptsParameterIsTypedInTheParameterPanelAndKeptInItsHistory() {
        withPaidBackend("kim@example.org") {
            val panel = inputView()
            panel.findViewById<View>(R.id.tabProcessing).performClick()
            panel.findViewById<View>(R.id.pelvatro_prompts_back).performClick()
            idleUntil { panel.shows("Polite") }
            // The parent of the "Polite" text is its row. The row's "✎" TextView opens the
            // parameter panel instead of running the prompt.
            val row = panel.allViews().first { it is TextView && it.text.startsWith("Polite") }.parent as ViewGroup
            row.allViews().first { it is TextView && it.text == "✎" }.performClick()
            // 250 ms of main looper time lets the parameter panel and its help bar appear.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250))
            assertTrue(panel.findViewById<View>(R.id.promptParamLayout).isShown && panel.findViewById<View>(R.id.promptParamHelpBar).isShown)
            panel.findViewById<View>(R.id.pelvatro_input_switch_to_text_input_button).performClick()
            panel.type("c", "a", "l", "l", "space", "m", "e")
            panel.findViewById<View>(R.id.buttonSaveParam).performClick()
            idleUntil { panel.shows("Please, call me. Thank you!") }
            // A new ParamPromptGenerator for "polite" built on the same preferences sees "call
            // me", so the history lives in userPreferences, not in the panel.
            assertEquals(listOf("call me"), ParamPromptGenerator("polite", MyProvider.get(RuntimeEnvironment.getApplication()).userPreferences).history)
        }
    }

    @Test
    fun theKeysFillTheKeyboardHeightThatThePreferenceGives() {
        val prefs = MyProvider.get(RuntimeEnvironment.getApplication()).userPreferences
        // Each call stores a size index, builds a new input view, and reads the keyboard's
        // laid-out height after 100 ms of idling.
        fun height(index: Int): Int {
            prefs.setPrefsSeekForKey("keyboardSize", index)
            val view = inputView()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            return view.firstOf(FlorisKeyboardView::class.java)!!.getChildAt(0).height
        }
        val low = height(0)
        // Index 0 is set against the last OPTIONS index, and the test requires the last one to
        // give the taller keyboard.
        val high = height(HelperKeyboardHeight.OPTIONS.size - 1)
        assertTrue(high > low)

        // The same keyboard takes the new setting when its input starts again.
        val view = inputView()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val tall = view.height
        // The size is lowered, then onStartInputView is called on the newest service directly, as
        // a fresh start of input would be, and the same view must shrink.
        prefs.setPrefsSeekForKey("keyboardSize", 0)
        (services.last().get() as PelvatroKeyboardServiceNative).onStartInputView(EditorInfo(), false)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        assertTrue(view.height < tall)
    }

    @Test
    fun copiedTextBecomesTheReplyContext() {
        inputView()
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", "see you at eight"))
        // Reads the reply hint manager from PelvatroInputViewState; with the service running, its
        // content must follow the new primary clip.
        val reply = PelvatroInputViewState.get().hintManagers[PelvatroInputViewState.PROMPTS_REPLY_ID]
        idleUntil { reply.getContent() == "see you at eight" }
    }
}
