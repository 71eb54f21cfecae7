/*
 * A rounded rectangle that is drawn only while the frame id is within startId..endId. anim sets
 * its alpha through fade, and draw uses whatever alpha the most recent anim call left.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/** A rounded rectangle (corners r, in widths) shown for the ids startId..endId, fading in. */
class RoundRectangle(val x1: Float, val y1: Float, val x2: Float, val y2: Float, val r: Float,
                     val startId: Int, val endId: Int, val aStart: Int, val aEnd: Int, val aStep: Float,
                     val color: Int) : IntroTasks() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = this@RoundRectangle.color }

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float) {
        if (id !in startId..endId) return
        c.drawRoundRect(RectF(x1 * width, y1 * width, x2 * width, y2 * width), r * width, r * width, paint)
    }

    override fun anim(id: Int) {
        // Example: aStart 0, aEnd 255, aStep 25.5 and startId 10 give alpha 127 at id 15.
        paint.alpha = fade(id, startId, endId, aStart, aEnd, aStep)
    }
}
