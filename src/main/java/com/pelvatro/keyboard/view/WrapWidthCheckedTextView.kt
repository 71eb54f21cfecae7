/*
 * Shrinks a multi-line checked text view to the width of its longest line and shifts drawing so
 * the text keeps its aligned place. onMeasure recomputes the width only after the base measurement
 * has built the layout. onDraw finds the same longest line and translates the canvas by the gap
 * between the layout width and that line. The shift follows the alignment that the two private
 * Layout extensions derive line by line. Single-line text, or text with no layout yet, keeps the
 * base behaviour.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import android.widget.CheckedTextView
import kotlin.math.ceil

/**
 * A CheckedTextView whose width is that of its longest line, not of the widest line it could hold,
 * so that a wrapped label takes no more room than its text; the text keeps its alignment.
 */
class WrapWidthCheckedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CheckedTextView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layout = layout ?: return
        // A single line already fits its text.
        if (layout.lineCount < 2) return
        // Example: lines of 120.4 and 87 px give 121, plus the left and right compound padding.
        val textWidth = ceil((0 until layout.lineCount).maxOf { layout.getLineWidth(it) }).toInt()
        setMeasuredDimension(textWidth + compoundPaddingLeft + compoundPaddingRight, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        val layout = layout
        if (layout == null || layout.lineCount < 2) return super.onDraw(canvas)
        val textWidth = (0 until layout.lineCount).maxOf { layout.getLineWidth(it) }
        val extra = layout.width - textWidth
        // With a layout 200 wide and a longest line of 150, RIGHT shifts by 50 and CENTER by 25;
        // LEFT and MIXED shift nothing.
        val shift = when (layout.getExplicitAlignment()) {
            ExplicitLayoutAlignment.RIGHT -> extra
            ExplicitLayoutAlignment.CENTER -> extra / 2
            else -> 0f
        }
        canvas.save()
        canvas.translate(-shift, 0f)
        super.onDraw(canvas)
        canvas.restore()
    }
}

private fun Layout.getExplicitAlignment(): ExplicitLayoutAlignment {
    // Text with no lines counts as left-aligned.
    if (lineCount == 0) {
        return ExplicitLayoutAlignment.LEFT
    }

    val alignments = (0 until lineCount)
        .mapNotNull { getLineExplicitAlignment(it) }
        .distinct()

    return when {
        // Lines that disagree give MIXED, which onDraw leaves unshifted.
        alignments.size > 1 -> ExplicitLayoutAlignment.MIXED
        else -> alignments.firstOrNull() ?: ExplicitLayoutAlignment.LEFT
    }
}

private fun Layout.getLineExplicitAlignment(
    line: Int
): ExplicitLayoutAlignment? {
    // Out-of-range lines give null, which the caller drops.
    if (line !in 0..<lineCount) {
        return null
    }

    val isLtr = getParagraphDirection(line) == Layout.DIR_LEFT_TO_RIGHT
    val alignment = getParagraphAlignment(line)

    return when {
        // ALIGN_RIGHT and ALIGN_LEFT are matched by enum name rather than by constant.
        alignment.name == "ALIGN_RIGHT" -> ExplicitLayoutAlignment.RIGHT
        alignment.name == "ALIGN_LEFT" -> ExplicitLayoutAlignment.LEFT
        alignment == Layout.Alignment.ALIGN_CENTER -> ExplicitLayoutAlignment.CENTER
        // NORMAL and OPPOSITE follow paragraph direction: in right-to-left text NORMAL means right
        // and OPPOSITE falls through to left.
        isLtr && alignment == Layout.Alignment.ALIGN_NORMAL -> ExplicitLayoutAlignment.LEFT
        isLtr && alignment == Layout.Alignment.ALIGN_OPPOSITE -> ExplicitLayoutAlignment.RIGHT
        alignment == Layout.Alignment.ALIGN_NORMAL -> ExplicitLayoutAlignment.RIGHT
        else -> ExplicitLayoutAlignment.LEFT
    }
}
