/*
 * Draws a MyBitmap at a width-scaled position with a fading alpha while id is in start_id..end_id,
 * and draws nothing when the bitmap is null.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import android.graphics.Paint
import com.pelvatro.app.MyBitmap

class ImageCenterAlpha(val myBmp: MyBitmap?, val x1: Float, val y1: Float,
                       val start_id: Int, val end_id: Int,
                       val alfa_start: Int, val alfa_end: Int, val alfa_step: Float,
                       val scale: Float, val color:Int) : IntroTasks()
{
    private var paint = Paint()
    private var alpha: Float = alfa_start.toFloat()

    init {
        paint.color = color
        paint.alpha = alfa_start
        paint.style = Paint.Style.FILL_AND_STROKE
    }

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float)
    {
        if(id in start_id..end_id)
            myBmp?.drawCenterAlpha(c, x1*width, y1*width, 0.0f, scale, alpha.toInt())
    }

    override fun anim(id: Int)
    {
        if((id in start_id..end_id))
        {
            // Alpha is not derived from id. It grows by one alfa_step on each anim call inside the
            // window and is never reset, so its value depends on how many calls were made.
            alpha += alfa_step
            if (alfa_end > alfa_start) {
                if (alpha > alfa_end)
                    alpha = alfa_end.toFloat()
            }
            else {
                if (alpha < alfa_end)
                    alpha = alfa_end.toFloat()
            }
            // Clamped to 0..255 for the paint.
            var a = alpha.toInt()
            if (a < 0) a = 0
            if (a > 255) a = 255
            paint.alpha = a
        }
    }
}
