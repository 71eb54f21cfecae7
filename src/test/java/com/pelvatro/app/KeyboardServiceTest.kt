package com.pelvatro.app

import android.app.Activity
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
import com.pelvatro.keyboard.view.FlorisKeyboardView
import dev.garroren.florisboard.FlorisStandalone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The keyboard service: its input view, shown under a focused field, types into that field. */
@RunWith(RobolectricTestRunner::class)
class KeyboardServiceTest {

    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    @Test
    fun theInputViewTypesIntoTheFocusedField() {
        val service = Robolectric.buildService(PelvatroKeyboardServiceNative::class.java).create().get()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = EditText(activity)
        InputMethodService::class.java.getDeclaredField("mStartedInputConnection").apply { isAccessible = true }
            .set(service, field.onCreateInputConnection(EditorInfo()))
        val inputView = service.onCreateInputView()
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(field.also { it.requestFocus() })
            addView(inputView)
        })
        service.onStartInputView(EditorInfo(), false)

        val keyboard = inputView.find(FlorisKeyboardView::class.java)!!
        fun keys() = ((keyboard.getChildAt(0) as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner
            .getAllSemanticsNodes(mergingEnabled = true).associateBy { it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.firstOrNull() }
        for (key in listOf("h", "i", "space")) {
            idleUntil { keys().containsKey(key) }
            keys()[key]!!.config[SemanticsActions.OnClick].action!!.invoke()
            idleUntil { true }
        }
        assertEquals("hi ", field.text.toString())
        FlorisStandalone.keyboardManager.value.onKeyOutput = null
    }
}
