package com.pelvatro.keyboard.view

import android.app.Activity
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import com.pelvatro.app.MyProvider
import com.pelvatro.app.idleUntil
import dev.garroren.florisboard.FlorisStandalone
import dev.garroren.florisboard.InputConnectionProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The embedded keyboard changing its language (K2); its typing is tested through the service. */
@RunWith(RobolectricTestRunner::class)
class FlorisKeyboardViewTest {

    private fun keyboardOver(field: EditText): FlorisKeyboardView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val keyboard = FlorisKeyboardView(activity)
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(field.also { it.requestFocus() })
            addView(keyboard)
        })
        val connection: InputConnection = field.onCreateInputConnection(EditorInfo())
        FlorisStandalone.setInputConnectionProvider(object : InputConnectionProvider {
            override fun getCurrentInputConnection() = connection
            override fun getCurrentInputEditorInfo() = EditorInfo()
        })
        return keyboard
    }

    private fun FlorisKeyboardView.keys() = ((getChildAt(0) as ComposeView).getChildAt(0) as ViewRootForTest)
        .semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        .associateBy { it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.firstOrNull() }

    @Test
    fun theLanguageButtonMovesTheKeyboardToTheNextLanguage() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        MyProvider.get(app).userPreferences.setLangugageCode("de")
        val keyboard = keyboardOver(EditText(app))
        keyboard.setLanguage("en-US")
        val manager = FlorisStandalone.subtypeManager.value
        idleUntil { manager.subtypesFlow.value.any { it.primaryLocale.language == "de" } }

        // Each press moves to the next language (earlier tests may have added more), until German.
        repeat(manager.subtypesFlow.value.size) {
            val before = manager.activeSubtypeFlow.value
            if (before.primaryLocale.language == "de") return@repeat
            keyboard.switchToNextLanguage()
            idleUntil { manager.activeSubtypeFlow.value != before }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val space = keyboard.keys()["space"]!!.config[SemanticsProperties.Text].joinToString()
        assertEquals("DE", space)
        assertEquals("qwertzuiop", keyboard.keys().keys.filterNotNull().filter { it.length == 1 }.take(10).joinToString(""))
        assertTrue(MyProvider.get(app).userPreferences.keyboardCode.startsWith("de"))
    }
}
