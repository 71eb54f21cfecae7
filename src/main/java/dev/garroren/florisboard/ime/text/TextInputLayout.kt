/*
 * Draws the letter keyboard from the active subtype. The layout id picks the letter rows, and each
 * key hands its tap to the shared KeyboardManager, whose shift state sets the labels. Both
 * StateFlows are collected as Compose state, so the keys redraw when shift toggles or the subtype
 * changes.
 */
package dev.garroren.florisboard.ime.text

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.FlorisStandalone
import dev.garroren.florisboard.ime.keyboard.KeyboardManager

/** The letter rows of a subtype's layout; QWERTY for a layout not listed. */
internal fun letterRows(layoutId: String): List<String> = when (layoutId) {
    "qwertz" -> listOf("qwertzuiop", "asdfghjkl", "yxcvbnm")
    "azerty" -> listOf("azertyuiop", "qsdfghjklm", "wxcvbn")
    "ru" -> listOf("йцукенгшщзх", "фывапролджэ", "ячсмитьбю")
    "uk" -> listOf("йцукенгшщзхї", "фівапролджє", "ячсмитьбю")
    "bg" -> listOf("явертъуиопч", "асдфгхйклшщ", "зьцжбнмю")
    "el" -> listOf("ςερτυθιοπ", "ασδφγηξκλ", "ζχψωβνμ")
    else -> listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")
}

/**
 * The letter keyboard of the active language: three letter rows with shift and backspace, then
 * comma, space, period and enter. A key's tap goes to the KeyboardManager. It fills the height it
 * is given, its rows sharing it (48dp each where the height is unbounded), on its theme's surface.
 */
@Composable
fun TextInputLayout(modifier: Modifier) {
    val keyboardManager = FlorisStandalone.keyboardManager.value
    val state by keyboardManager.activeState.collectAsState()
    val subtype by FlorisStandalone.subtypeManager.value.activeSubtypeFlow.collectAsState()
    // Only the component id picks the rows and the extension id is ignored, so "qwertz" from any
    // extension gives the QWERTZ rows and an unknown id gives QWERTY.
    val rows = letterRows(subtype.layoutMap.primaryLayout.componentId)

    // fillMaxHeight takes the height given, and heightIn sets a floor of 48dp for each letter row
    // plus the bottom row. With three letter rows that floor is 4 × 48 = 192dp, which the weight-1
    // rows share.
    Column(modifier.fillMaxHeight().heightIn(min = 48.dp * (rows.size + 1)).background(MaterialTheme.colors.surface).padding(2.dp)) {
        rows.forEachIndexed { index, row ->
            Row(Modifier.fillMaxWidth().weight(1f)) {
                // Only the last letter row gets shift on its left and backspace on its right, each
                // 1.5 times as wide as a letter key.
                if (index == rows.lastIndex) Key(if (state.isShifted) "⇧" else "⇪", "shift", 1.5f) { keyboardManager.toggleShift() }
                row.forEach { c ->
                    val letter = c.toString()
                    // The label shows the shifted case, but the lowercase letter is passed on:
                    // typeLetter uppercases it and turns shift off. The description stays
                    // lowercase, so a key is found by its letter whatever the shift state.
                    Key(if (state.isShifted) letter.uppercase() else letter, letter) { keyboardManager.typeLetter(letter) }
                }
                if (index == rows.lastIndex) Key("⌫", "backspace", 1.5f) { keyboardManager.output(KeyboardManager.BACKSPACE) }
            }
        }
        Row(Modifier.fillMaxWidth().weight(1f)) {
            Key(",", "comma") { keyboardManager.output(",") }
            // The space key is five letter widths wide and shows the active language code, e.g.
            // "EN" for the default subtype.
            Key(subtype.primaryLocale.language.uppercase(), "space", 5f) { keyboardManager.output(" ") }
            Key(".", "period") { keyboardManager.output(".") }
            Key("⏎", "enter", 1.5f) { keyboardManager.output(KeyboardManager.ENTER) }
        }
    }
}

/**
 * One key. Its weight sets its share of the row's width, its content description names it for
 * accessibility and lookup, and a tap runs onTap.
 */
@Composable
private fun RowScope.Key(label: String, description: String, weight: Float = 1f, onTap: () -> Unit) {
    Box(
        Modifier.weight(weight).fillMaxHeight().padding(2.dp)
            .background(MaterialTheme.colors.onSurface.copy(alpha = 0.08f), RoundedCornerShape(6.dp))
            .semantics { contentDescription = description }
            .clickable(onClick = onTap),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = MaterialTheme.colors.onSurface)
    }
}
