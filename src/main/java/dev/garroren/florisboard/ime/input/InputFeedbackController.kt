package dev.garroren.florisboard.ime.input

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

/** Feedback on key presses; the keyboard's keys give the system's own click feedback. */
class InputFeedbackController private constructor(context: Context) {
    companion object {
        fun newStandalone(context: Context) = InputFeedbackController(context)
    }
}

val LocalInputFeedbackController = staticCompositionLocalOf<InputFeedbackController> { error("no InputFeedbackController") }
