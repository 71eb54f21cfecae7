package dev.garroren.florisboard.ime.editor

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import dev.garroren.florisboard.FlorisStandalone

/**
 * The focused field, reached through the input connection that the keyboard's host hands to
 * FlorisStandalone.
 */
class EditorInstance(context: Context) {
    private var editorInfo: FlorisEditorInfo? = null
    private var selection = EditorRange(0, 0)

    fun handleStartInput(info: FlorisEditorInfo) {
        editorInfo = info
        selection = EditorRange.normalized(info.base.initialSelStart, info.base.initialSelEnd)
    }

    fun handleSelectionUpdate(oldSelection: EditorRange, newSelection: EditorRange, composing: EditorRange) {
        selection = newSelection
    }

    fun commitText(text: String) {
        FlorisStandalone.getCurrentInputConnection()?.commitText(text, 1)
    }

    /** Removes the selected text, or the character before the cursor. */
    fun deleteBackwards() {
        val ic = FlorisStandalone.getCurrentInputConnection() ?: return
        if (selection.end > selection.start) ic.commitText("", 1) else ic.deleteSurroundingText(1, 0)
    }

    /** The field's own action (send, search, ...) where it has one, else a new line. */
    fun performEnter() {
        val ic = FlorisStandalone.getCurrentInputConnection() ?: return
        val options = editorInfo?.base?.imeOptions ?: EditorInfo.IME_ACTION_UNSPECIFIED
        val action = options and EditorInfo.IME_MASK_ACTION
        if (options and EditorInfo.IME_FLAG_NO_ENTER_ACTION == 0 &&
            action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            ic.performEditorAction(action)
        } else {
            ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }
    }
}

/** The field's EditorInfo as the keyboard reads it. */
class FlorisEditorInfo private constructor(val base: EditorInfo) {
    companion object {
        fun wrap(info: EditorInfo) = FlorisEditorInfo(info)
    }
}

/** A text range, start never after end. */
data class EditorRange(val start: Int, val end: Int) {
    companion object {
        fun normalized(start: Int, end: Int) = EditorRange(minOf(start, end), maxOf(start, end))
    }
}
