/*
 * Draws a MyBitmap while id is in id_start..id_stop, skipped when the bitmap is null, at a scale
 * that anim grows.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import com.pelvatro.app.MyBitmap

class ImageZoom(val myBmp: MyBitmap?, var x: Float, var y: Float,
                var x_const: Float, var y_const: Float, val scale_start: Float, val scale_stop: Float,
                val id_start: Int, val id_stop: Int, val step: Float) : IntroTasks()
{
    private var scale: Float = scale_start

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float)
    {
        if(id in id_start..id_stop)
            myBmp?.drawSizedRelatedToWidth(c, x*width, y*width, x_const, y_const, scale)
    }

    override fun anim(id: Int)
    {
        // anim ignores id, so scaling continues outside the drawn window. The last step can
        // overshoot: 1.0 toward 1.1 by 0.04 ends at 1.12.
        if (scale < scale_stop)
            scale += step
    }
}
