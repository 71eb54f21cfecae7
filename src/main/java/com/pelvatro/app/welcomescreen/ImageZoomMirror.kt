/*
 * Uses the same growth rule as ImageZoom but draws through the bitmap's mirror call, only for ids
 * in id_start..id_stop and never when the bitmap is null.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import com.pelvatro.app.MyBitmap

class ImageZoomMirror(val myBmp: MyBitmap?, var x: Float, var y: Float,
                      var x_const: Float, var y_const: Float, val scale_start: Float, val scale_stop: Float,
                      val id_start: Int, val id_stop: Int, val step: Float) : IntroTasks()
{
    private var scale: Float = scale_start

    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float)
    {
        if(id in id_start..id_stop)
            myBmp?.drawSizedRelatedToWidthMirror(c, x*width, y*width, x_const, y_const, scale)
    }

    override fun anim(id: Int)
    {
        // The step is added whatever the id, and the last step may pass scale_stop.
        if (scale < scale_stop)
            scale += step
    }
}
