/*
 * Shows a fixed row of emoji; a tap sends that emoji through the KeyboardManager, so it reaches
 * the host's listener or the focused field like any other key.
 */
package dev.garroren.florisboard.ime.media

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.FlorisStandalone

/**
 * Each entry is typed exactly as written; one entry may hold several code points.
 */
private val EMOJI = listOf("😀", "😂", "😍", "👍", "🙏", "❤️", "🎉", "😢")

/** A row of emoji; a tap types one. */
@Composable
fun MediaInputLayout(modifier: Modifier) {
    Row(modifier) {
        EMOJI.forEach { emoji ->
            Text(emoji, Modifier.clickable { FlorisStandalone.keyboardManager.value.output(emoji) }.padding(8.dp))
        }
    }
}
