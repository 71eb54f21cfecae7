package dev.garroren.florisboard.ime.clipboard

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.FlorisStandalone

/** The keyboard's clipboard: the system clipboard of the context it was started for. */
class ClipboardManager(context: Context) {
    private var systemClipboard: android.content.ClipboardManager? = null

    fun initializeForContext(context: Context) {
        systemClipboard = context.getSystemService(android.content.ClipboardManager::class.java)
    }

    /** The text on the clipboard, "" when there is none. */
    fun currentText(): String = systemClipboard?.primaryClip?.getItemAt(0)?.coerceToText(FlorisStandalone.context)?.toString() ?: ""
}

/** The clipboard's text; a tap types it. */
@Composable
fun ClipboardInputLayout(modifier: Modifier) {
    val text = FlorisStandalone.clipboardManager.value.currentText()
    Text(text, modifier.clickable { FlorisStandalone.keyboardManager.value.output(text) }.padding(12.dp))
}
