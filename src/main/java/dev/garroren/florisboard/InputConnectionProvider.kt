package dev.garroren.florisboard

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

/**
 * Interface for providing input connection and editor info access.
 */
interface InputConnectionProvider {
    /** Get the current input connection */
    fun getCurrentInputConnection(): InputConnection?
    
    /** Get the current editor info */
    fun getCurrentInputEditorInfo(): EditorInfo?
}
