package com.pelvatro.keyboard.view

import android.text.Layout

/**
 * An empty layout, or one where no line gives an alignment, counts as LEFT; lines that differ give
 * MIXED.
 */
private fun Layout.getExplicitAlignment(): ExplicitLayoutAlignment {
    if (lineCount == 0) {
        return ExplicitLayoutAlignment.LEFT
    }

    val alignments = (0 until lineCount)
        .mapNotNull { getLineExplicitAlignment(it) }
        .distinct()

    return when {
        alignments.size > 1 -> ExplicitLayoutAlignment.MIXED
        else -> alignments.firstOrNull() ?: ExplicitLayoutAlignment.LEFT
    }
}

private fun Layout.getLineExplicitAlignment(
    line: Int
): ExplicitLayoutAlignment? {
    if (line !in 0..<lineCount) {
        return null
    }

    val isLtr = getParagraphDirection(line) == Layout.DIR_LEFT_TO_RIGHT
    val alignment = getParagraphAlignment(line)

    return when {
        // ALIGN_RIGHT and ALIGN_LEFT are matched by name because they are hidden from the public
        // Layout.Alignment API.
        alignment.name == "ALIGN_RIGHT" -> ExplicitLayoutAlignment.RIGHT
        alignment.name == "ALIGN_LEFT" -> ExplicitLayoutAlignment.LEFT
        alignment == Layout.Alignment.ALIGN_CENTER -> ExplicitLayoutAlignment.CENTER
        // NORMAL and OPPOSITE depend on paragraph direction: in right-to-left text NORMAL is RIGHT
        // and OPPOSITE falls to LEFT.
        isLtr && alignment == Layout.Alignment.ALIGN_NORMAL -> ExplicitLayoutAlignment.LEFT
        isLtr && alignment == Layout.Alignment.ALIGN_OPPOSITE -> ExplicitLayoutAlignment.RIGHT
        alignment == Layout.Alignment.ALIGN_NORMAL -> ExplicitLayoutAlignment.RIGHT
        else -> ExplicitLayoutAlignment.LEFT
    }
}
