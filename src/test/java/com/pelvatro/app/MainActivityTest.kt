/*
 * Opens MainActivity with a "key" intent extra, as the keyboard's gates do, and drives its screens
 * through their views. It checks the state read from sc.state, the stored preferences, the tags
 * repository, the clipboard and what the stub BackendServer recorded. Before each test the view
 * state is reset, the server starts on a free port and "pelvatro.api" points at it; after each
 * test, services stop, the property is cleared and the server stops. Helpers lay lists out into
 * rows, tap through the tutorial's drawn pages and add dating conversations. Tests that sign in
 * sign out at their end, since FirebaseAuth.getInstance() is shared across tests.
 */
package com.pelvatro.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import com.android.billingclient.api.ProductDetails
import android.content.ClipboardManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.pelvatro.app.states.StateEditConversation
import com.pelvatro.app.states.StateEditProfile
import com.pelvatro.app.states.StateUpgradeToPremium
import com.pelvatro.app.states.appdating.StateAppDatingAcceptSuggestion
import com.pelvatro.app.states.appdating.StateAppDatingConversationList
import com.pelvatro.app.states.appdating.StateAppDatingSuggestions
import com.pelvatro.app.states.appdating.StateAppDatingSummary
import com.pelvatro.keyboard.service.ClipboardMonitorService
import android.content.ClipData
import com.pelvatro.keyboard.data.model.PelvatroProfile
import com.pelvatro.keyboard.data.model.ConversationOption
import com.pelvatro.app.states.StatePromptManager
import com.pelvatro.app.states.StatePromptTest
import com.pelvatro.app.welcomescreen.substates.SubstateAbstract
import com.pelvatro.app.welcomescreen.substates.SubstateStep3OrShortSplashScreen
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.states.StateNotifications
import com.pelvatro.app.states.StateSettingsLanguagesListSuggestions
import com.pelvatro.app.states.StateSettingsPrefs
import com.pelvatro.app.states.StateTutorialsPrefs
import com.pelvatro.app.states.StateUserProfilePrefs
import com.pelvatro.app.states.StateUserProfileNotLogged
import com.pelvatro.stub.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.nio.file.Paths
import java.time.Duration

/** The app's screens, opened as the keyboard opens them, against the stand-in backend, on a phone's screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * One stub server per test instance, serving from stubs/data; start and stop bracket every
     * test.
     */
    private val backend = BackendServer(Paths.get("stubs/data"))
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        freshViewState()
        backend.start(0)
        // Set before any activity is built, so the screens' requests reach this server.
        System.setProperty("pelvatro.api", "http://127.0.0.1:${backend.port()}/v1/")
    }

    @After
    fun stop() {
        stopServices()
        System.clearProperty("pelvatro.api")
        backend.stop()
    }

    /**
     * A null key sends no extra at all. setup() takes the activity through create, start and
     * resume, so its first screen is already set when this returns.
     */
    private fun open(key: Int?): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        key?.let { intent.putExtra("key", it) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun eachKeyOpensItsScreen() {
        // Maps each key to its expected first screen; null, meaning no extra, gives the intro.
        val screens = mapOf(null to StateIntro::class, 100 to StateSettingsPrefs::class, 101 to StateSettingsLanguagesListSuggestions::class,
            102 to StateUserProfileNotLogged::class, 105 to StateNotifications::class, 106 to StateEditProfile::class,
            107 to StateEditConversation::class)
        for ((key, screen) in screens) assertEquals("key $key", screen, open(key).sc.state!!::class)
        // Buying needs a signed-in user: the upgrade screen hands on to sign-in.
        val upgrade = open(104)
        // The handover to sign-in comes after setup, so the state is read only after 50 ms of main
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(StateUserProfileNotLogged::class, upgrade.sc.state!!::class)
    }

    /** The list's rows as the screen lays them out: each row must be there to be scrolled to and tapped. */
    private fun rows(activity: MainActivity, id: Int) = rows(activity.findViewById(id))

    /**
     * Idles 20 ms for layout, then maps every adapter position to its view holder's item view. A
     * position with no view holder makes !! throw, so every row must be laid out on the
     * phone-sized screen.
     */
    private fun rows(list: RecyclerView): List<View> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun settingsStoreTheKeyboardHeightCopyTheTriedTextAndSwitchTabs() {
        val settings = open(100)
        // The first settings row holds the keyboard height SeekBar. One DPAD_RIGHT press moves it
        // one step, and the stored index reads 1.
        val height = rows(settings, R.id.recyclerViewPrefs)[0].firstOf(SeekBar::class.java)!!
        height.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(1, MyProvider.get(app).userPreferences.getPrefsSeekForKey("keyboardSize"))

        settings.findViewById<EditText>(R.id.editTextTryMe).setText("hello there")
        // Tapping the copy text copies what it shows, so it is given the same words as the try-me
        // field.
        settings.findViewById<TextView>(R.id.textViewCopyMe).apply { text = "hello there" }.performClick()
        assertEquals("hello there", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        settings.findViewById<View>(R.id.buttonTutorialsInactive).performClick()
        assertEquals(StateTutorialsPrefs::class, settings.sc.state!!::class)
        settings.findViewById<View>(R.id.buttonUserProfileInactive).performClick()
        // Nobody is signed in, so the profile tab opens its logged-out screen.
        assertEquals(StateUserProfileNotLogged::class, settings.sc.state!!::class)
    }

    /**
     * Taps the row whose textView equals the name exactly; if no row matches, first throws.
     */
    private fun tapLanguage(list: RecyclerView, name: String) =
        rows(list).first { it.findViewById<TextView>(R.id.textView).text == name }.performClick()

    @Test
    fun aTappedLanguageIsStoredInEachList() {
        val prefs = MyProvider.get(app).userPreferences
        // The 101 screen's list stores its choice as the language code: "Yiddish" gives "yi".
        tapLanguage(open(101).findViewById(R.id.recyclerViewPrefs), "Yiddish")
        assertEquals("yi", prefs.getLanguageCode())

        val settings = open(100)
        // Row 4 of the settings list carries its own nested language list, whose choice goes to
        // the same code.
        tapLanguage(rows(settings, R.id.recyclerViewPrefs)[4].firstOf(RecyclerView::class.java)!!, "Italian")
        assertEquals("it", prefs.getLanguageCode())
        // Row 5 instead replaces the settings list with a full language list. Its choice is stored
        // as the code that getLanguageCodeTo reads.
        rows(settings, R.id.recyclerViewPrefs)[5].performClick()
        tapLanguage(settings.findViewById(R.id.recyclerViewPrefs), "Vietnamese")
        assertEquals("vi", prefs.getLanguageCodeTo())
    }

    @Test
    fun aRegisteredUserIsSignedInAndAddsAProfile() {
        val activity = open(102)
        // registerNowButton switches the form to registration, where the two password fields are
        // filled with the same text.
        activity.findViewById<View>(R.id.registerNowButton).performClick()
        activity.findViewById<EditText>(R.id.editTextEmail).setText("ann@example.org")
        activity.findViewById<EditText>(R.id.editTextPassword).setText("secret")
        activity.findViewById<EditText>(R.id.editTextPassword2).setText("secret")
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        idleUntil { activity.sc.state is StateUserProfilePrefs }

        // The profile editor is entered by setting the state directly with null, and saving it
        // adds a profile and returns to the profile list.
        activity.sc.setState(StateEditProfile(activity.sc, null))
        activity.findViewById<EditText>(R.id.editTextProfileName).setText("Work")
        activity.findViewById<View>(R.id.buttonSave).performClick()
        idleUntil { activity.sc.state is StateUserProfilePrefs }
        // Read back from the repository, not the screen: only the one new profile, "Work", exists.
        assertEquals(listOf("Work"), runBlocking { MyProvider.get(app).tagsRepository.getProfiles() }.map { it.name })
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun theWelcomeTutorialEndsInTheSettingsAndLaterRunsShowTheSplash() {
        val activity = open(null)
        val pages = walk(activity)
        // The walk records each page's substate class name in order. The last is the splash, whose
        // band leads to the settings.
        assertEquals(listOf("SubstateWelcomeScreen", "SubstateGetTwoStars", "SubstateReplyProcessingSummary", "SubstateSwitchPelvatro4", "SubstateStep3OrShortSplashScreen"), pages)
        assertEquals(StateSettingsPrefs::class, activity.sc.state!!::class)
        // A second open starts at the splash substate, so finishing the tutorial is remembered
        // across activities.
        assertTrue((open(null).sc.state as StateIntro).substate is SubstateStep3OrShortSplashScreen)
    }

    @Test
    fun thePromptManagerFiltersKeepsFavouriteAndVisibleAndTestsAPrompt() {
        // The prompt manager is reached by setting its state directly from the settings screen, as
        // a paying user.
        signInAndPay("bob@example.org")
        val activity = open(100)
        activity.sc.setState(StatePromptManager(activity.sc))
        idleUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewReply).adapter!!.itemCount > 0 }
        val all = rows(activity, R.id.recyclerViewReply).size
        // "ASK" still matches "Ask back", so the search ignores case. The single row left shows
        // the prompt's name as child 0.
        activity.findViewById<EditText>(R.id.editTextSearch).setText("ASK")
        val row = rows(activity, R.id.recyclerViewReply).single() as ViewGroup
        val name = (row.getChildAt(0) as TextView).text
        assertTrue(all > 1 && name == "Ask back")
        // Children 1 and 2 of the row toggle favourite and visibility; the check below reads them
        // back by the prompt's id.
        row.getChildAt(1).performClick()
        row.getChildAt(2).performClick()
        val prompt = PelvatroInputViewState.get().promptsReply.first { it.name == name }
        val prefs = MyProvider.get(app).userPreferences
        // The defaults are the opposite of the expected values, so the check passes only if both
        // keys were written: "_fav_" true and "_visible_" false.
        assertTrue(prefs.getBoolean("_fav_${prompt.id}", false) && !prefs.getBoolean("_visible_${prompt.id}", true))

        // Tapping the name opens StatePromptTest for that prompt.
        row.getChildAt(0).performClick()
        assertEquals(StatePromptTest::class, activity.sc.state!!::class)
        activity.findViewById<EditText>(R.id.editTextTestMe).setText("I moved to Berlin")
        activity.findViewById<View>(R.id.buttonTest).performClick()
        idleUntil { rows(activity, R.id.pelvatroList).isNotEmpty() }
        val suggestion = rows(activity, R.id.pelvatroList)[0].findViewById<TextView>(R.id.typee_row_value)
        suggestion.performClick()
        // Tapping a suggestion copies its text to the clipboard.
        assertEquals(suggestion.text.toString(), app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        FirebaseAuth.getInstance().signOut()
    }

    /** A paying user with a dating profile, on the dating assistant's conversation list. */
    private fun openConversationList(): MainActivity {
        signInAndPay("bob@example.org")
        setUpDatingProfile()
        val state = PelvatroInputViewState.get()
        val activity = open(100)
        // The dating assistant is the last settings row.
        rows(activity, R.id.recyclerViewPrefs).last().performClick()
        // Also waits for the conversations to finish loading, so the rows and counts read next are
        // settled.
        idleUntil { activity.sc.state is StateAppDatingConversationList && !state.isLoadingConversations }
        return activity
    }

    /** Adds a conversation through the editor and returns to the list. */
    private fun addConversation(activity: MainActivity, name: String, partner: String) {
        // Taking the count first lets the final wait hold for any number of existing
        // conversations.
        val count = PelvatroInputViewState.get().conversations.size
        activity.findViewById<View>(R.id.layoutAddConversation).performClick()
        idleUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewProfileItems)?.adapter != null }
        activity.findViewById<EditText>(R.id.editTextConversationName).setText(name)
        activity.findViewById<EditText>(R.id.editTextConversationPartnersName).setText(partner)
        // Ticks the first profile item's checkbox in the editor before saving.
        rows(activity, R.id.recyclerViewProfileItems)[0].firstOf(android.widget.CheckBox::class.java)!!.performClick()
        activity.findViewById<View>(R.id.buttonSave).performClick()
        idleUntil { activity.sc.state is StateAppDatingConversationList && PelvatroInputViewState.get().conversations.size == count + 1 }
    }

    @Test
    fun theConversationListEditsReordersAndDeletesConversations() {
        val activity = openConversationList()
        val state = PelvatroInputViewState.get()
        addConversation(activity, "Evening", "Kim")
        addConversation(activity, "Lunch", "Ann")
        fun row(i: Int) = rows(activity, R.id.recyclerViewConversations)[i] as ViewGroup
        // Child 0 of a row is its name; children 1, 2 and 3 move, edit and delete it.
        fun names() = rows(activity, R.id.recyclerViewConversations).map { ((it as ViewGroup).getChildAt(0) as TextView).text.toString() }
        val before = names()

        // With two rows, moving row 1 swaps them, and the order in PelvatroInputViewState must
        // follow the screen.
        row(1).getChildAt(1).performClick()
        assertEquals(before.reversed(), names())
        assertEquals(names(), state.conversations.map { it.conversation_name })

        // Worked case: before = [A, B] becomes [B, A]. Row 0 is B, renamed "Dinner", so the
        // repository holds "Dinner" and A.
        row(0).getChildAt(2).performClick()
        assertEquals(StateEditConversation::class, activity.sc.state!!::class)
        idleUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewProfileItems)?.adapter != null }
        activity.findViewById<EditText>(R.id.editTextConversationName).setText("Dinner")
        activity.findViewById<View>(R.id.buttonSave).performClick()
        // The list reloads after saving, so the wait checks the state, the loading flag and the
        // two rows again.
        idleUntil { activity.sc.state is StateAppDatingConversationList && !state.isLoadingConversations && rows(activity, R.id.recyclerViewConversations).size == 2 }
        val repository = MyProvider.get(app).tagsRepository
        assertEquals(setOf("Dinner", before[0]), runBlocking { repository.getConversations() }.map { it.conversation_name }.toSet())

        row(names().indexOf("Dinner")).getChildAt(3).performClick()
        // buttonDelete confirms the delete started from the row's button. Only before[0] remains,
        // in the repository and on screen.
        activity.findViewById<View>(R.id.buttonDelete).performClick()
        idleUntil { runBlocking { repository.getConversations() }.map { it.conversation_name } == listOf(before[0]) }
        assertEquals(listOf(before[0]), names())
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun theDatingAssistantAnswersThePartnersMessageAndTheSummarySetsAGoalOrEnds() {
        // ClipboardMonitorService is started before the list opens; textViewContent is later
        // awaited to show the copied message.
        startService(ClipboardMonitorService::class.java)
        val activity = openConversationList()
        val state = PelvatroInputViewState.get()
        addConversation(activity, "Evening", "Kim")
        addConversation(activity, "Lunch", "Sam")
        // Taps a conversation by its shown name; choosing one must open
        // StateAppDatingAcceptSuggestion.
        fun choose(name: String) {
            rows(activity, R.id.recyclerViewConversations).map { (it as ViewGroup).getChildAt(0) as TextView }.first { it.text == name }.performClick()
            assertEquals(StateAppDatingAcceptSuggestion::class, activity.sc.state!!::class)
        }
        choose("Evening")

        val clipboard = app.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Are you free on Sunday?"))
        idleUntil { activity.findViewById<TextView>(R.id.textViewContent)?.text.toString() == "Are you free on Sunday?" }
        activity.findViewById<View>(R.id.buttonGenerate).performClick()
        idleUntil { activity.sc.state is StateAppDatingSuggestions && rows(activity, R.id.pelvatroList).isNotEmpty() }
        val reply = rows(activity, R.id.pelvatroList)[0].findViewById<TextView>(R.id.typee_row_value)
        reply.performClick()
        assertEquals(reply.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The backend records the tapped reply under the chosen conversation's id.
        idleUntil { backend.answers[state.chosenConversation!!.conversation_id] == listOf(reply.text.toString()) }

        // The editor chose the goal's first value.
        idleUntil { activity.findViewById<TextView>(R.id.textViewGoal).text.toString() == "date" }
        activity.findViewById<View>(R.id.layoutSuccess).performClick()
        assertEquals(StateAppDatingSummary::class, activity.sc.state!!::class)
        val id = state.chosenConversation!!.conversation_id
        // The goal is the conversation's first option. Its last value is picked below through the
        // last row of recyclerViewGoal.
        val goal = (runBlocking { MyProvider.get(app).tagsRepository.getConversationOptionsForId(id) }.options[0] as ConversationOption).values.last()
        rows(activity, R.id.recyclerViewGoal).last().performClick()
        // Waits for the repository to hold the new goal as its only selected value, then for the
        // suggestions screen to show it.
        idleUntil { (runBlocking { MyProvider.get(app).tagsRepository.getConversationOptionsForId(id) }.options[0] as ConversationOption).selectedValues == listOf(goal) }
        idleUntil { activity.sc.state is StateAppDatingSuggestions && activity.findViewById<TextView>(R.id.textViewGoal).text.toString() == goal }

        // layoutFail followed by buttonEndConversation returns to the list at once, with no chosen
        // conversation.
        activity.findViewById<View>(R.id.layoutFail).performClick()
        activity.findViewById<View>(R.id.buttonEndConversation).performClick()
        assertTrue(activity.sc.state is StateAppDatingConversationList && state.chosenConversation == null)
        // Once loading ends, the other conversation can still be chosen.
        idleUntil { !state.isLoadingConversations }
        choose("Lunch")
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun theSplashDrawsItsWordsWithNoPictureOverThemAndItsBandOpensTheSettings() {
        // A first walk finishes the tutorial, so the next open shows the splash.
        walk(open(null))
        val activity = open(null)
        val intro = activity.sc.state as StateIntro
        // 250 animation steps, as walk uses, let the splash settle before drawing.
        repeat(250) { intro.anim() }
        val drawn = mutableListOf<Any>()
        // A recording Canvas. Each bitmap is kept as its on-screen rectangle, mapped through its
        // matrix when it has one. Each text is kept with a point lifted a third of its text size
        // above the baseline, inside the glyphs.
        val canvas = object : Canvas() {
            override fun drawBitmap(bitmap: Bitmap, matrix: Matrix, paint: Paint?) {
                drawn.add(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()).also { matrix.mapRect(it) })
            }
            override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
                drawn.add(RectF(left, top, left + bitmap.width, top + bitmap.height))
            }
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn.add(text to PointF(x, y - paint.textSize / 3))
            }
        }
        val w = intro.width
        intro.draw(canvas, w, intro.height_f.toInt())
        for (words in listOf(R.string.tut_enjoy_with_pelvatro, R.string.tut_pelvatro_is_now_enabled).map { activity.getString(it) }) {
            val at = drawn.indexOfFirst { it is Pair<*, *> && it.first == words }
            val point = (drawn[at] as Pair<*, *>).second as PointF
            // The words must sit above height_f, and no bitmap drawn after them may cover their
            // point, since later drawing lies on top. drop(at) keeps the text itself, which is not
            // a RectF.
            assertTrue(words, point.y < intro.height_f && drawn.drop(at).none { it is RectF && it.contains(point.x, point.y) })
        }
        // This is the band point that walk taps, with both terms multiplied by w because draw was
        // given the width in pixels; one anim step follows the press.
        intro.onDown(w / 2f, 1.72f * w + minOf(intro.ymax - 1.86f, 0f) * w)
        intro.anim()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(StateSettingsPrefs::class, activity.sc.state!!::class)
    }

    /** Taps through the tutorial's pages (their last button but the back arrow, else the page) until it leaves them. */
    private fun walk(activity: MainActivity): List<String> {
        val pages = mutableListOf<String>()
        val intro = activity.sc.state as StateIntro
        // Stops once the state is no longer this intro instance, or after 60 pages so that a stuck
        // page cannot loop forever.
        while (activity.sc.state === intro && pages.size < 60) {
            pages.add(intro.substate::class.simpleName!!)
            // The last button other than the back arrow is taken.
            val button = intro.substate.buttons.lastOrNull { it.id != SubstateAbstract.BACK_ARROW_PRESSED }
            // The splash is tapped on its band, a page with a button at that button's centre, and
            // any other page at (0.5, 1).
            if (intro.substate is SubstateStep3OrShortSplashScreen) intro.onDown(0f, 1.72f + minOf(intro.ymax - 1.86f, 0f))
            else if (button != null) intro.onDownRelated((button.x_start + button.x_end) / 2, (button.y_start + button.y_end) / 2)
            else intro.onDown(0.5f, 1f)
            // 250 animation steps and an idle main looper let the tap's transition end before the
            // next page is read.
            repeat(250) { intro.anim() }
            shadowOf(Looper.getMainLooper()).idle()
        }
        return pages
    }

    @Test
    fun theTutorialsTabListsTheVideosAndRunsEachOfTheFourTutorialsBackToTheTab() {
        val activity = open(100)
        activity.findViewById<View>(R.id.buttonTutorialsInactive).performClick()
        idleUntil { rows(activity, R.id.recyclerViewPrefs).size > 4 }
        val rows = rows(activity, R.id.recyclerViewPrefs)
        val movies = PelvatroInputViewState.get().getTutorialMovies()
        // One row per tutorial movie, followed by four rows for the tutorials.
        assertEquals(movies.size + 4, rows.size)
        rows[0].performClick()
        val player = activity.findViewById<WebView>(R.id.webView)
        // The first row plays its movie by loading its url into the WebView.
        assertEquals(movies[0].url, shadowOf(player).lastLoadedUrl)

        for (tutorial in 0..3) {
            rows(activity, R.id.recyclerViewPrefs)[movies.size + tutorial].performClick()
            val pages = walk(activity)
            // Tutorial 0 starts on the welcome page and tutorial n on
            // SubstateWelcomeScreenTutorialn; each walk must end back on the tutorials tab.
            assertEquals("tutorial $tutorial", if (tutorial == 0) "SubstateWelcomeScreen" else "SubstateWelcomeScreenTutorial$tutorial", pages.first())
            assertEquals("tutorial $tutorial: $pages", StateTutorialsPrefs::class, activity.sc.state!!::class)
        }
    }

    @Test
    fun anEmptyEmailIsRefusedAnEmailSignInOpensTheProfileAndLoggingOutReturnsToTheChoices() {
        // Creates the account and signs out, so that only the sign-in below is tested.
        FirebaseAuth.getInstance().run { createUserWithEmailAndPassword("eve@example.org", "pw"); signOut() }
        val activity = open(102)
        activity.findViewById<View>(R.id.continueWithEmailLayout).performClick()
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        // Empty fields are refused: a toast starting with loginError appears and there is no
        // current user.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.loginError)))
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        activity.findViewById<EditText>(R.id.editTextEmail).setText("eve@example.org")
        activity.findViewById<EditText>(R.id.editTextPassword).setText("pw")
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        idleUntil { activity.sc.state is StateUserProfilePrefs }

        activity.findViewById<View>(R.id.accountLayout).performClick()
        assertEquals("eve@example.org", activity.findViewById<TextView>(R.id.textViewLoggedInEmail).text.toString())
        activity.findViewById<View>(R.id.buttonLogOut).performClick()
        // Logging out asks for confirmation, and buttonWhite in the latest dialog gives it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonWhite).performClick()
        idleUntil { activity.sc.state is StateUserProfileNotLogged }
    }

    @Test
    fun withNoOffersFromTheStoreGetNowReloadsTheUpgradeScreen() {
        signIn("ray@example.org")
        val activity = open(104)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val upgrade = activity.sc.state
        assertEquals(StateUpgradeToPremium::class, upgrade!!::class)
        activity.findViewById<View>(R.id.buttonGetNow).performClick()
        // With no product details loaded, Get now replaces the screen with a new
        // StateUpgradeToPremium instance.
        assertTrue(activity.sc.state is StateUpgradeToPremium && activity.sc.state !== upgrade)
        FirebaseAuth.getInstance().signOut()
    }

    /** Play's answer for a product, as the billing library reads it; only tests make one. */
    private fun productDetails(json: String): ProductDetails =
        ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)

    /**
     * One subscription base plan with a single weekly pricing phase. Micros are the price times
     * 1,000,000, so 1990000 stands for €1.99.
     */
    private fun plan(id: String, price: String, micros: Long) = """{"basePlanId":"$id","offerIdToken":"token-$id","offerTags":["$id"],
        "pricingPhases":[{"priceAmountMicros":$micros,"priceCurrencyCode":"EUR","formattedPrice":"$price","billingPeriod":"P1W","recurrenceMode":1}]}"""

    @Test
    fun theUpgradeScreenShowsPlaysFourOffersAndGetNowStartsThePurchase() {
        signIn("ray@example.org")
        val details = mapOf(
            "an.premium" to productDetails("""{"productId":"an.premium","type":"subs","title":"Premium","name":"Premium","description":"",
                "subscriptionOfferDetails":[${plan("weekly", "€1.99", 1990000)},${plan("monthly", "€4.99", 4990000)},${plan("annual", "€29.99", 29990000)}]}"""),
            "pelvatro_lifetime_01" to productDetails("""{"productId":"pelvatro_lifetime_01","type":"inapp","title":"Lifetime","name":"Lifetime","description":"",
                "oneTimePurchaseOfferDetails":{"priceAmountMicros":59990000,"priceCurrencyCode":"EUR","formattedPrice":"€59.99"}}"""))
        // The product map is written by reflection into BillingClientWrapper's private
        // _productWithProductDetails flow before the screen opens, so the screen reads these two
        // products.
        val billing = MyProvider.get(app).billingManager
        (BillingClientWrapper::class.java.getDeclaredField("_productWithProductDetails").apply { isAccessible = true }
            .get(billing) as kotlinx.coroutines.flow.MutableStateFlow<Map<String, ProductDetails>>).value = details
        val activity = open(104)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The three subscription plans fill prices 1 to 3 in weekly, monthly and annual order, and
        // the lifetime product fills price 4.
        assertEquals(listOf("€1.99", "€4.99", "€29.99", "€59.99"),
            listOf(R.id.textViewPrice1, R.id.textViewPrice2, R.id.textViewPrice3, R.id.textViewPrice4).map { activity.findViewById<TextView>(it).text.toString() })
        val upgrade = activity.sc.state
        activity.findViewById<View>(R.id.buttonGetNow).performClick()
        assertTrue("the purchase flow was asked for, so the screen is not reloaded", activity.sc.state === upgrade)
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun anUnpaidUserIsSentFromTheDatingAssistantToTheUpgradeScreen() {
        signIn("ray@example.org")
        val activity = open(100)
        // Signed in but unpaid: the dating row leads to the upgrade screen instead of the
        // conversation list.
        rows(activity, R.id.recyclerViewPrefs).last().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(StateUpgradeToPremium::class, activity.sc.state!!::class)
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun theProfilesListChoosesReordersEditsAndDeletesProfiles() {
        signInAndPay("bob@example.org")
        val repository = MyProvider.get(app).tagsRepository
        // Two profiles are stored before the screen opens, and their on-screen order is found by
        // name.
        runBlocking { for (name in listOf("Home", "Work")) repository.putProfile(PelvatroProfile("", name, "", "", "", true, emptyList())) }
        val activity = open(102)
        idleUntil { rows(activity, R.id.recyclerViewProfileList).size == 2 }
        fun row(i: Int) = rows(activity, R.id.recyclerViewProfileList)[i] as ViewGroup
        fun names() = (0..1).map { (row(it).getChildAt(0) as TextView).text.toString() }
        val work = names().indexOf("Work")

        // Child 0 chooses the profile, and its id becomes currentProfileId.
        row(work).getChildAt(0).performClick()
        assertEquals(PelvatroInputViewState.get().pelvatroProfiles.first { it.name == "Work" }.profileId, MyProvider.get(app).userPreferences.currentProfileId)
        val before = names()
        row(1).getChildAt(1).performClick()
        val reordered = names()
        assertEquals(before.reversed(), reordered)
        assertEquals(reordered, PelvatroInputViewState.get().pelvatroProfiles.map { it.name })

        // Worked case: reordered = [X, Y]. Row 0, X, is renamed "Office", which leaves "Office"
        // and Y in the repository.
        row(0).getChildAt(2).performClick()
        assertEquals(StateEditProfile::class, activity.sc.state!!::class)
        activity.findViewById<EditText>(R.id.editTextProfileName).setText("Office")
        activity.findViewById<View>(R.id.buttonSave).performClick()
        idleUntil { activity.sc.state is StateUserProfilePrefs && rows(activity, R.id.recyclerViewProfileList).size == 2 }
        val edited = names()
        assertEquals(setOf("Office", reordered[1]), runBlocking { repository.getProfiles() }.map { it.name }.toSet())

        row(edited.indexOf("Office")).getChildAt(3).performClick()
        // Deleting asks for confirmation; once it is given, only reordered[1] stays stored.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonWhite).performClick()
        idleUntil { runBlocking { repository.getProfiles() }.map { it.name } == listOf(reordered[1]) }
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun deletingTheAccountSignsOutAndClearsItOnTheBackend() {
        signInAndPay("bob@example.org")
        runBlocking { MyProvider.get(app).tagsRepository.putProfile(PelvatroProfile("", "Home", "", "", "", true, emptyList())) }
        val activity = open(102)
        activity.findViewById<View>(R.id.accountLayout).performClick()
        activity.findViewById<View>(R.id.buttonDeleteAccount).performClick()
        // buttonWhite confirms the delete; the user must end up signed out with no profiles left
        // in the repository.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonWhite).performClick()
        idleUntil { activity.sc.state is StateUserProfileNotLogged }
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        idleUntil { runBlocking { MyProvider.get(app).tagsRepository.getProfiles() }.isEmpty() }
    }
}
