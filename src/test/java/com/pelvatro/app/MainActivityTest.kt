package com.pelvatro.app

import android.content.Intent
import android.content.ClipboardManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.pelvatro.app.states.StateEditProfile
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.time.Duration

/** The app's screens, opened as the keyboard opens them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = BackendServer(Paths.get("stubs/data"))
    private val app = RuntimeEnvironment.getApplication()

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

    private fun open(key: Int?): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        key?.let { intent.putExtra("key", it) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun eachKeyOpensItsScreen() {
        val screens = mapOf(null to StateIntro::class, 100 to StateSettingsPrefs::class, 101 to StateSettingsLanguagesListSuggestions::class,
            102 to StateUserProfileNotLogged::class, 105 to StateNotifications::class, 106 to StateEditProfile::class)
        for ((key, screen) in screens) assertEquals("key $key", screen, open(key).sc.state!!::class)
        // Buying needs a signed-in user: the upgrade screen hands on to sign-in.
        val upgrade = open(104)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(StateUserProfileNotLogged::class, upgrade.sc.state!!::class)
    }

    private fun rows(activity: MainActivity, id: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(id)
        list.measure(0, 0); list.layout(0, 0, 1000, 20000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun <T : View> find(root: View, type: Class<T>): T =
        if (type.isInstance(root)) type.cast(root) else (0 until (root as ViewGroup).childCount).firstNotNullOf { runCatching { find(root.getChildAt(it), type) }.getOrNull() }

    @Test
    fun settingsStoreTheKeyboardHeightAndCopyTheTriedText() {
        val settings = open(100)
        val height = find(rows(settings, R.id.recyclerViewPrefs)[0], SeekBar::class.java)
        height.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(1, MyProvider.get(app).userPreferences.getPrefsSeekForKey("keyboardSize"))

        settings.findViewById<EditText>(R.id.editTextTryMe).setText("hello there")
        settings.findViewById<TextView>(R.id.textViewCopyMe).apply { text = "hello there" }.performClick()
        assertEquals("hello there", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        settings.findViewById<View>(R.id.buttonTutorialsInactive).performClick()
        assertEquals(StateTutorialsPrefs::class, settings.sc.state!!::class)
    }

    @Test
    fun aTappedLanguageBecomesTheSuggestionLanguage() {
        val languages = open(101)
        rows(languages, R.id.recyclerViewPrefs).first { it.findViewById<TextView>(R.id.textView).text == "German" }.performClick()
        assertEquals("de", MyProvider.get(app).userPreferences.getLanguageCode())
    }

    @Test
    fun aRegisteredUserIsSignedInAndAddsAProfile() {
        val activity = open(102)
        activity.findViewById<View>(R.id.registerNowButton).performClick()
        activity.findViewById<EditText>(R.id.editTextEmail).setText("ann@example.org")
        activity.findViewById<EditText>(R.id.editTextPassword).setText("secret")
        activity.findViewById<EditText>(R.id.editTextPassword2).setText("secret")
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        idleUntil { activity.sc.state is StateUserProfilePrefs }

        activity.sc.setState(StateEditProfile(activity.sc, null))
        activity.findViewById<EditText>(R.id.editTextProfileName).setText("Work")
        activity.findViewById<View>(R.id.buttonSave).performClick()
        idleUntil { activity.sc.state is StateUserProfilePrefs }
        assertEquals(listOf("Work"), runBlocking { MyProvider.get(app).tagsRepository.getProfiles() }.map { it.name })
        FirebaseAuth.getInstance().signOut()
    }
}
