/*
 * Drives the app end to end under Robolectric against a local BackendServer and prints what each
 * step shows; it asserts nothing. System properties choose the steps: email for a registration,
 * keys and tabs for the keyboard, key for the final MainActivity. After each action, settle runs
 * so that posted work and network answers land before the screen is read.
 */
package com.pelvatro

import android.app.Activity
import android.content.Intent
import android.inputmethodservice.InputMethodService
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import com.pelvatro.app.MainActivity
import com.pelvatro.app.PelvatroKeyboardServiceNative
import com.pelvatro.app.R
import com.pelvatro.app.allViews
import com.pelvatro.app.firstOf
import com.pelvatro.app.keyboardUnder
import com.pelvatro.keyboard.view.FlorisKeyboardView
import com.pelvatro.stub.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.nio.file.Paths
import java.time.Duration

/**
 * Starts the program under Robolectric against the stand-in backend: the application, with -Demail
 * a registration and sign-in on the profile screen, the keyboard under a text field typing -Dkeys
 * and tapping the panel's texts -Dtabs (comma-separated), then MainActivity on -Dkey (none: the
 * first start), printing what is shown after each step. Not a test; run it as the README says.
 */
@RunWith(RobolectricTestRunner::class)
class ProgramStart {

    /**
     * Runs the main looper's tasks due in the next 500ms, sleeps 200ms so background threads can
     * post, then runs whatever they posted.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)).also { Thread.sleep(200) }.also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Collects visible, non-blank texts depth-first; a hidden group hides all of its children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        else -> emptyList()
    }

    @Test
    fun start() {
        // Started on port 0, then addressed by the port it reports.
        val backend = BackendServer(Paths.get("stubs/data")).apply { start(0) }
        // Points the pelvatro.api property at the local server before any activity below starts.
        System.setProperty("pelvatro.api", "http://127.0.0.1:${backend.port()}/v1/")
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")

        System.getProperty("email")?.let { email ->
            val profile = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("key", 102)).setup().get()
            profile.findViewById<View>(R.id.registerNowButton).performClick()
            for ((id, text) in listOf(R.id.editTextEmail to email, R.id.editTextPassword to "secret", R.id.editTextPassword2 to "secret")) profile.findViewById<EditText>(id).setText(text)
            profile.findViewById<View>(R.id.buttonLogin).performClick()
            settle()
            // Prints the screen state's class name and the latest toast text, which is null when
            // there has been no toast.
            println("register \"$email\": ${profile.sc.state?.javaClass?.simpleName}, message: ${ShadowToast.getTextOfLatestToast()}")
        }

        val field = EditText(app)
        val inputView = keyboardUnder(field)
        // settle lets the input view lay out before FlorisKeyboardView is looked up; the !! ends
        // the run if none is found.
        settle()
        val keyboard = inputView.firstOf(FlorisKeyboardView::class.java)!!
        // Reads the merged semantics nodes under the keyboard's first ComposeView and maps each
        // one by its first content description, e.g. "shift" or "comma". The map is rebuilt on
        // every call because taps change the tree. All nodes without a description share the null
        // key, so only one of them stays.
        fun keys() = ((keyboard.getChildAt(0) as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner
            .getAllSemanticsNodes(mergingEnabled = true).associateBy { it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.firstOrNull() }
        println("keyboard keys: ${keys().keys.filterNotNull()}")
        for (c in System.getProperty("keys", "")) {
            // Maps a character to its key's description: punctuation by name, letters lowercased,
            // so 'A' looks up "a".
            val name = when (c) { ' ' -> "space"; ',' -> "comma"; '.' -> "period"; else -> c.lowercase() }
            // An uppercase letter taps shift first, then the lowercase key.
            if (c.isUpperCase()) keys()["shift"]?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
            // Invokes the node's click action directly; a character with no key is reported and
            // skipped.
            keys()[name]?.config?.get(SemanticsActions.OnClick)?.action?.invoke() ?: println("no key for '$c'")
            settle()
            println("field: \"${field.text}\"")
        }
        println("keyboard panel: ${texts(inputView)}")
        // Tabs are matched by exact visible text; blank entries from stray commas are dropped.
        for (tab in System.getProperty("tabs", "").split(',').filter { it.isNotBlank() }) {
            inputView.allViews().firstOrNull { it is TextView && it.isShown && it.text.toString() == tab }?.performClick() ?: println("no tab '$tab'")
            settle()
            println("tab $tab: field \"${field.text}\", keyboard panel: ${texts(inputView)}")
        }

        val intent = Intent(app, MainActivity::class.java)
        // The key property is parsed with toInt, so a non-numeric value stops the run.
        System.getProperty("key")?.let { intent.putExtra("key", it.toInt()) }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        println("MainActivity: ${main.sc.state?.javaClass?.simpleName}: ${texts(main.window.decorView)}")
        backend.stop()
    }
}
