package dev.garroren.florisboard.ime.keyboard

import android.content.Context
import dev.garroren.florisboard.FlorisStandalone
import dev.garroren.florisboard.ime.ImeUiMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The keyboard's state (what the area shows, whether shift is on) and what a tapped key does: its
 * output goes to the listener that the keyboard's host set, else straight to the focused field.
 */
class KeyboardManager(context: Context) {

    data class KeyboardState(val imeUiMode: ImeUiMode = ImeUiMode.TEXT, val isShifted: Boolean = false)

    private val state = MutableStateFlow(KeyboardState())
    val activeState: StateFlow<KeyboardState> = state

    /** The host's key handler: letters and marks as typed, " " for space, "BACKSPACE" and "ENTER". */
    var onKeyOutput: ((String) -> Unit)? = null

    fun toggleShift() {
        state.value = state.value.copy(isShifted = !state.value.isShifted)
    }

    /** A letter goes out in the case that shift gives it; shift then turns off. */
    fun typeLetter(letter: String) {
        val shifted = state.value.isShifted
        output(if (shifted) letter.uppercase() else letter)
        if (shifted) state.value = state.value.copy(isShifted = false)
    }

    fun output(key: String) {
        onKeyOutput?.let { return it(key) }
        val editor = FlorisStandalone.editorInstance.value
        when (key) {
            BACKSPACE -> editor.deleteBackwards()
            ENTER -> editor.performEnter()
            else -> editor.commitText(key)
        }
    }

    companion object {
        const val BACKSPACE = "BACKSPACE"
        const val ENTER = "ENTER"
    }
}
