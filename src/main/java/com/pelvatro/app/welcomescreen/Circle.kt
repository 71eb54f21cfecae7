/*
 * Draws a filled circle that slides sideways by dx of the width per frame and fades between
 * alfa_start and alfa_end while id is in start_id..end_id. anim computes frame and alpha from id,
 * and draw uses them.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import android.graphics.Paint

class Circle(val x1: Float, val y1: Float, val r: Float, val start_id: Int, val end_id: Int,
                val alfa_start: Int, val alfa_end: Int, val alfa_step: Float,
                val dx: Float, val color:Int) : IntroTasks()
{
    private var paint = Paint()
    private var frame: Int = 0
    private var alpha: Float = alfa_start.toFloat()

    init {
        paint.color = color
        paint.alpha = alfa_start
        paint.style = Paint.Style.FILL_AND_STROKE
    }

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float)
    {
        if(id in start_id..end_id)
            // Example: x1 0.2, dx 0.01 and frame 30 put the center at 0.5 of the width.
            c.drawCircle( (x1+(frame*dx))*width, y1*width, r*width, paint)
    }

    override fun anim(id: Int)
    {
        if((id<start_id)||(id>end_id))
            frame = 0
        else
        {
            frame = id - start_id
            alpha = alfa_start.toFloat()+(frame*alfa_step)
            if (alfa_end > alfa_start)
            {
                if (alpha > alfa_end)
                    alpha = alfa_end.toFloat()
            }
            else {
                if (alpha < alfa_end)
                    alpha = alfa_end.toFloat()
            }
            // Clamped to 0..255, the range a Paint alpha takes.
            var a = alpha.toInt()
            if (a < 0)
                a = 0
            if (a > 255)
                a = 255
            paint.alpha = a
        }
    }
}
