/*
 * Draws a wrapped, fading text with an optional picture above it. The text is laid out again on
 * every draw at the current screen width. anim sets the paint's alpha, and the picture is drawn
 * with the same paint.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/**
 * A text wrapped to maxWidth (in widths), centred at x, below the given picture: the picture's
 * top stands at y, or higher when the two would reach past the bottom.
 */
class SmartTextDraw(val x: Float, val y: Float, val maxWidth: Float, val text: String,
                    val startId: Int, val endId: Int, val aStart: Int, val aEnd: Int, val aStep: Float,
                    val textSize: Float, val color: Int, val bold: Boolean = false, val center: Boolean = true,
                    val bmp: Bitmap? = null) : IntroTasks() {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = this@SmartTextDraw.color
        isFakeBoldText = bold
    }

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float) {
        if (id !in startId..endId) return
        paint.textSize = textSize * width
        val w = (maxWidth * width).toInt()
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, w)
            .setAlignment(if (center) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL).build()
        val picture = bmp?.height ?: 0
        // Lifts the block so that picture and text end at the bottom. Width 1080, y 1.5, height
        // 1920, a 200 px picture and 300 px of text give min(1620, 1420) = 1420.
        val top = minOf(y * width, height - picture - layout.height.toFloat())
        val left = x * width - w / 2f
        bmp?.let { c.drawBitmap(it, if (center) x * width - it.width / 2f else left, top, paint) }
        // save and restore keep the translation from shifting the pieces drawn after this one.
        c.save()
        c.translate(left, top + picture)
        layout.draw(c)
        c.restore()
    }

    override fun anim(id: Int) {
        paint.alpha = fade(id, startId, endId, aStart, aEnd, aStep)
    }
}
