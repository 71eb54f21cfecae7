/*
 * Drives each keyboard screen and service through Robolectric and checks one effect of it: a
 * stored preference, a local broadcast, the clipboard, a posted notification, a started activity
 * or the texts the views show. All tests share the application and its user preferences;
 * freshViewState runs before each test and stopServices after it. Results sent as local broadcasts
 * are caught by receivers registered before the action, then read after the main looper is idled.
 * Tests that talk to a backend clear pelvatro.api and shut their server down in finally, so the
 * next test does not inherit them.
 */
package com.pelvatro.keyboard.view

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.Settings
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.MyProvider
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.allViews
import com.pelvatro.app.freshViewState
import com.pelvatro.app.startFiltersBackend
import com.pelvatro.app.startService
import com.pelvatro.app.stopServices
import com.pelvatro.app.idleUntil
import com.pelvatro.keyboard.R
import com.pelvatro.keyboard.databinding.LayoutEditDialogBinding
import com.pelvatro.keyboard.databinding.PelvatroInputLayoutBinding
import com.pelvatro.keyboard.service.ClipboardMonitorService
import com.pelvatro.keyboard.util.AccessibilityUtil
import com.pelvatro.keyboard.util.NotificationsUtil
import com.pelvatro.marketplace.view.MarketPlaceActivity
import com.pelvatro.stub.BackendServer
import com.squareup.picasso.PicassoProvider
import java.nio.file.Paths
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The keyboard's own activities and services, each doing its one job. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored field, so each use asks MyProvider again rather than keeping an
     * instance captured when the test object was made.
     */
    private val prefs get() = MyProvider.get(app).userPreferences

    @Before
    fun start() = freshViewState()

    @After
    fun stop() = stopServices()

    /**
     * Returns the live list the receiver appends to, so it must be called before the code that
     * broadcasts, since intents sent earlier never reach it. LocalBroadcastManager delivers on the
     * main looper, which is why the tests idle that looper before reading the list.
     */
    private fun broadcasts(action: String): MutableList<Intent> {
        val received = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, IntentFilter(action))
        return received
    }

    @Test
    fun aPickedLanguageAndTranslationPairAreSavedAndAnnounced() {
        val changes = broadcasts("language_changed")
        val activity = Robolectric.buildActivity(LanguageSettingsActivity::class.java).setup().get()
        val from = activity.findViewById<RecyclerView>(R.id.recyclerViewFrom)
        // Measuring and laying the list out by hand in a 1000 by 20000 frame gives every adapter
        // position a bound view holder; any position without one would make the !! below throw.
        from.measure(0, 0); from.layout(0, 0, 1000, 20000)
        val german = (0 until from.adapter!!.itemCount).map { from.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.textView).text == "German" }
        german.performClick()
        activity.findViewById<android.view.View>(R.id.buttonDone).performClick()
        // Runs the queued broadcast delivery so the receiver has the intent before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("de", prefs.languageCode)
        // single() also asserts that exactly one change was announced.
        assertEquals("de", changes.single().getStringExtra("code"))
    }

    @Test
    fun theChosenDefaultViewIsStored() {
        val activity = Robolectric.buildActivity(DefaultViewActivity::class.java).setup().get()
        // Checking the third button should store 2, and it is read back at once with no looper
        // idle, so the store must happen as the check changes.
        activity.findViewById<RadioButton>(R.id.radioButton3).isChecked = true
        assertEquals(2, prefs.defaultView)
    }

    @Test
    fun eachPlaceholderIsFilledInTurnAndTheTextIsSent() {
        val sent = broadcasts("my_message")
        // The text holds two placeholders, so the counter reads 1/2, then 2/2 after the first
        // save. The second save fills the last placeholder, broadcasts the finished text and
        // finishes the activity.
        val activity = Robolectric.buildActivity(EditDialogActivity::class.java,
            Intent(app, EditDialogActivity::class.java).putExtra("txt", "Meet in {PLACE} at {TIME}.")).setup().get()
        // Binds to the view the activity already set as its content, so these are the same widgets
        // the activity works with.
        val binding = LayoutEditDialogBinding.bind(activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals("1/2", binding.textViewNumber.text.toString())
        binding.editText.setText("Rome"); binding.buttonSave.performClick()
        assertEquals("2/2", binding.textViewNumber.text.toString())
        binding.editText.setText("noon"); binding.buttonSave.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The placeholders are filled in order of appearance: {PLACE} with Rome, then {TIME} with
        // noon.
        assertEquals("Meet in Rome at noon.", sent.single().getStringExtra("my-text"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTappedExampleSentenceIsCopied() {
        val activity = Robolectric.buildActivity(ExampleSentencesActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.textViewExample2).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The tap itself puts the sentence on the clipboard; the test reads back the first item of
        // the primary clip.
        assertEquals("Thanks, that sounds great!", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theSuggestionSettingsTurnClipboardSuggestionsOn() {
        // Turned off first, so the assertion shows that creating the activity alone turned it on.
        prefs.setUseClipboardData(false)
        Robolectric.buildActivity(PelvatroSuggestionsSettingsActivity::class.java).setup()
        assertTrue(prefs.useClipboardData())
    }

    @Test
    fun theInputFieldsTestScreenOffersItsFields() {
        val activity = Robolectric.buildActivity(com.pelvatro.keyboard.InputFieldsTestActivity::class.java).setup().get()
        // Looked up by tag across the window's whole view tree; the field is expected to start
        // with this text.
        val subject = activity.window.decorView.findViewWithTag<android.widget.EditText>("subject_field_tc27")
        assertEquals("Problem with order", subject.text.toString())
    }

    @Test
    fun theMarketplaceLaysOutTheBundleTypesAndTheBackendsBundlesWithTheirImages() {
        val backend = BackendServer(Paths.get("stubs/data")).apply { start(0) }
        // Port 0 lets the system pick a free port, which port() then reads back; the /v1/ root
        // matches the only context the server registers.
        System.setProperty("pelvatro.api", "http://127.0.0.1:${backend.port()}/v1/")
        // The manifest's provider, which Robolectric leaves to the test to create, gives Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.pelvatro.app.com.squareup.picasso")
        try {
            val activity = Robolectric.buildActivity(MarketPlaceActivity::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.bundles_recycler_view)
            // A local function, so each call reads the list's children afresh after further
            // idling.
            fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
            // Picasso hands its loaded images over in batches, 200 ms apart on the clock.
            idleUntil {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                rows().size == 2 && rows().all { it.findViewById<ImageView>(R.id.background_image_view).drawable != null }
            }
            val shown = rows().map { row ->
                assertTrue(row.width > 0 && row.height > 0)
                // Only visible, non-empty TextViews count, in tree order, so hidden or blank
                // fields drop out of each row's list.
                row.allViews().filter { it.isShown && it is TextView && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }
            }
            // An announcement takes the place of the price.
            assertEquals(listOf(listOf("Love letters", "Sweet words", "New"), listOf("Office", "Clear mails", "free")), shown)
            val types = activity.findViewById<RecyclerView>(R.id.bundle_type_recycler_view)
            assertTrue(types.isShown && types.height > 0)
            // The first row of the type list should read TOP.
            assertEquals("TOP", (types.getChildAt(0).findViewById<TextView>(R.id.typee_row_value)).text.toString())
        } finally {
            System.clearProperty("pelvatro.api")
            backend.stop()
        }
    }

    @Test
    fun copiedTextReachesTheReplyContextThroughTheClipboardService() {
        // Note the hyphen: this is the my-message action, not the my_message the edit dialog
        // sends.
        val messages = broadcasts("my-message")
        startService(ClipboardMonitorService::class.java)
        // Set after the service has started, so the clipboard changes while it is running.
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("t", "Are you coming tonight?"))
        shadowOf(Looper.getMainLooper()).idle()

        // last() takes the most recent announcement, whatever was sent before it.
        assertEquals("Are you coming tonight?", messages.last().getStringExtra("my-data"))
        // The same text must also be the content of the reply hint manager in the shared view
        // state.
        assertEquals("Are you coming tonight?",
            PelvatroInputViewState.get().hintManagers[PelvatroInputViewState.PROMPTS_REPLY_ID].getContent())
    }

    @Test
    fun theReminderPointsAtTheAccessibilitySettingsUntilTheServiceIsOn() {
        // Robolectric starts with no enabled accessibility services, so the check is false until
        // the setting below is written.
        assertFalse(AccessibilityUtil(app).isAccessibilityServiceEnabled())
        NotificationsUtil(app).sendNotification()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("123", notification.channelId)
        // The shadow exposes the intent wrapped in the notification's PendingIntent; tapping it
        // should open the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(notification.contentIntent).savedIntent.action)

        // The setting holds flattened package/class component names; writing this service's name
        // should be enough for the check to turn true.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${app.packageName}/${PelvatroAccessibilityService::class.java.name}")
        assertTrue(AccessibilityUtil(app).isAccessibilityServiceEnabled())
    }

    @Test
    fun theInputViewShowsItsTabsWithThePresentersFiltersAndOpensTheMarketplace() {
        val server = startFiltersBackend()
        try {
            val service = startService(ClipboardMonitorService::class.java)
            // Robolectric does not bind services by itself. This makes a bindService call for the
            // clipboard service receive this running instance's binder.
            shadowOf(app).setComponentNameAndServiceForBindService(
                android.content.ComponentName(app, ClipboardMonitorService::class.java), service.LocalBinder())
            // A plain Activity only supplies the window and inflater for the keyboard layout.
            val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
            val binding = PelvatroInputLayoutBinding.inflate(activity.layoutInflater)
            activity.setContentView(binding.root)
            // Called by hand, since nothing in this test starts input; the tabs are read after it.
            binding.pelvatroInput.onStartInputView()
            val tabs = binding.pelvatroInputTabs
            // Tab indices used below follow this order: 1 is Tags and 2 is Bundles.
            assertEquals(listOf("Hints", "Tags", "Bundles", "Dating"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

            tabs.selectTab(tabs.getTabAt(1))
            // The flipper's current view is read right after each selection, so selecting a tab
            // must switch the flipper at once.
            val tags = binding.pelvatroInputViewFlipper.currentView as FiltersView
            idleUntil { tags.allTexts().contains("POSITIVE") }
            tabs.selectTab(tabs.getTabAt(2))
            val bundles = binding.pelvatroInputViewFlipper.currentView as FiltersView
            idleUntil { bundles.allTexts().contains("Office") }
            binding.pelvatroMarketplaceButton.performClick()
            // nextStartedActivity takes the earliest start not yet consumed, so the marketplace
            // must be the first activity started here.
            assertEquals(MarketPlaceActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            System.clearProperty("pelvatro.api")
            server.close()
        }
    }

    /**
     * Collects the text of every TextView under this view, hidden and empty ones included, unlike
     * the filter in the marketplace test.
     */
    private fun android.view.View.allTexts() = allViews().filterIsInstance<TextView>().map { it.text.toString() }
}
