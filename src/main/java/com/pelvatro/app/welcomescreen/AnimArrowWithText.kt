/*
 * Draws an arrow that bobs along its shaft with a multi-line label, or the label alone, for ids
 * from start_id to end_id. anim advances the bob angle on every call and sets the fade alpha from
 * id, and draw reads that state, so anim should run first. Every coordinate and size is a fraction
 * of the canvas width, y included.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.sin

class AnimArrowWithText(val x1: Float, val y1: Float, val text:String, val start_id: Int, val end_id: Int,
                        val alfa_start: Int, val alfa_end: Int, val alfa_step: Float,
                        val text_size:Float, val orientation:Int) : IntroTasks()
{
    private var paint = Paint()
    private var pLine = Paint()
    private var frame: Int = 0
    private var alpha: Float = alfa_start.toFloat()
    private var angle:Double = 0.0
    private var textArray: List<String>

    init {
        paint.color = 0xffe83b41.toInt()
        pLine.color = 0xffe83b41.toInt()
        pLine.style = Paint.Style.FILL_AND_STROKE
        pLine.strokeCap = Paint.Cap.ROUND
        textArray = text.split("|")
    }

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float)
    {
        if(id in start_id..end_id)
        {
            paint.textSize = text_size*width
            // oscillating offset that makes the arrow move back and forth
            var osc = (sin(angle).toFloat() + 1.0f)*0.025f
            pLine.strokeWidth = 0.015f*width
            paint.alpha = alpha.toInt()
            pLine.alpha = alpha.toInt()

            // Orientation 0 puts the head at the left end of a 0.07-wide shaft, so the arrow
            // points left; the label sits to the right and does not bob.
            if (orientation == 0)
            {
                c.drawLine((x1+osc)*width, y1*width, ((x1+osc)+0.07f)*width, y1*width, pLine)
                c.drawLine((x1+osc)*width, y1*width, ((x1+osc)+0.02f)*width, (y1-0.02f)*width, pLine)
                c.drawLine((x1+osc)*width, y1*width, ((x1+osc)+0.02f)*width, (y1+0.02f)*width, pLine)
                drawText(c, (x1+0.08f)*width, (y1-0.01f)*width, paint)
            }
            if (orientation == 1)
            {
                c.drawLine(x1*width, (y1+osc)*width, x1*width, (y1+osc+0.07f)*width, pLine)
                c.drawLine(x1*width, (y1+osc)*width, (x1+0.02f)*width, (y1+osc+0.02f)*width, pLine)
                c.drawLine(x1*width, (y1+osc)*width, (x1-0.02f)*width, (y1+osc+0.02f)*width, pLine)
                drawText(c, (x1+0.03f)*width, (y1+0.09f)*width, paint)
            }
            // Orientation 3 hangs the head lines from the shaft's lower end, so the arrow points
            // down.
            if (orientation == 3)
            {
                c.drawLine(x1*width, (y1+osc)*width, x1*width, (y1+osc+0.07f)*width, pLine)
                c.drawLine(x1*width, (y1+osc+0.07f)*width, (x1+0.02f)*width, (y1+osc+0.02f)*width, pLine)
                c.drawLine(x1*width, (y1+osc+0.07f)*width, (x1-0.02f)*width, (y1+osc+0.02f)*width, pLine)
                if (x1 > 0.8f)
                {
                    paint.textAlign = Paint.Align.RIGHT
                    drawText(c, (x1-0.05f)*width, (y1+0.09f)*width, paint)
                }
                else
                    drawText(c, (x1+0.05f)*width, (y1+0.09f)*width, paint)
            }
            // A negative orientation draws only the centered label at (x1, y1); unmatched values
            // such as 2 draw nothing.
            if (orientation < 0)
            {
                paint.textAlign = Paint.Align.CENTER
                drawText(c, x1*width, y1*width, paint)
            }
        }
    }
    // draws each '|'-separated segment on its own line
    private fun drawText(c: Canvas, x:Float, y: Float, p: Paint) {
        // Line i sits i text sizes below y, so the line spacing equals the font size.
        for(i in 0 until textArray.size)
            c.drawText(textArray[i], x, y + i*p.textSize, p)
    }

    override fun anim(id: Int)
    {
        angle += 0.05
        if((id<start_id)||(id>end_id))
            frame = 0
        else
        {
            frame = id - start_id
            // Example: alfa_start 0, alfa_step 5 and alfa_end 255 give 50 at frame 10, and 300 at
            // frame 60, which is clamped to 255. Outside the window alpha keeps its last value.
            alpha = (alfa_start.toFloat()+(frame*alfa_step))
            if (alfa_end > alfa_start)
            {
                if (alpha > alfa_end)
                    alpha = alfa_end.toFloat()
            }
            else {
                if (alpha < alfa_end)
                    alpha = alfa_end.toFloat()
            }
        }
    }
}
