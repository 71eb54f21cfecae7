package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import android.graphics.Paint

/** A row of count dots at y (in widths), the one at pos (from 1) filled: where a tutorial stands. */
class Progress2(val y: Float, val pos: Int, val count: Int) : IntroTasks() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float) {
        val r = 0.012f * width
        val step = 0.05f * width
        val start = width / 2f - step * (count - 1) / 2
        for (i in 0 until count) {
            paint.color = if (i + 1 == pos) -0x17c4bf else -0x333334
            c.drawCircle(start + i * step, y * width, r, paint)
        }
    }

    override fun anim(id: Int) {}
}
