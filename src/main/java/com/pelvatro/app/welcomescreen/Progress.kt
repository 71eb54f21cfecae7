package com.pelvatro.app.welcomescreen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.pelvatro.app.MyBitmap

/**
 * The tutorial's progress: three stars at (x, y) (in widths), blue when earned, yellow when not;
 * from the settings a back arrow top left, and the skip text top right.
 */
class Progress(val x: Float, val y: Float, val starEarned: MyBitmap?, val starOpen: MyBitmap?,
               val first: Boolean, val second: Boolean, val third: Boolean, val fromPreferences: Boolean,
               val skipText: String, val showSkip: Boolean = true) : IntroTasks() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = -0x1 }

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float) {
        listOf(first, second, third).forEachIndexed { i, earned ->
            (if (earned) starEarned else starOpen)?.draw(c, (x + i * 0.1f) * width, y * width)
        }
        paint.textSize = 0.045f * width
        if (fromPreferences) {
            paint.textAlign = Paint.Align.LEFT
            c.drawText("←", 0.05f * width, 0.12f * width, paint)
        }
        if (showSkip) {
            paint.textAlign = Paint.Align.RIGHT
            c.drawText(skipText, 0.95f * width, 0.12f * width, paint)
        }
    }

    override fun anim(id: Int) {}
}
