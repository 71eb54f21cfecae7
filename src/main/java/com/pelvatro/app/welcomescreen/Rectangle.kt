/*
 * Draws a fixed rectangle. minOf and maxOf accept the corners in any order, so (0.9, 0.5) to (0.1,
 * 0.2) on a width of 1080 px fills 108,216 to 972,540.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import android.graphics.Paint

/** A filled rectangle, in widths of the screen. */
class Rectangle(val x1: Float, val y1: Float, val x2: Float, val y2: Float, val color: Int) : IntroTasks() {
    private val paint = Paint().apply { this.color = this@Rectangle.color }

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float) {
        c.drawRect(minOf(x1, x2) * width, minOf(y1, y2) * width, maxOf(x1, x2) * width, maxOf(y1, y2) * width, paint)
    }

    override fun anim(id: Int) {}
}
