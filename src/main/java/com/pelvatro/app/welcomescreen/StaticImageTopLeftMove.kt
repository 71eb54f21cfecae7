package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import com.pelvatro.app.MyBitmap

/**
 * Изображение, привязанное левым верхним углом и смещаемое на dx, dy в кадрах от start_anim до end_anim
 */
class StaticImageTopLeftMove(val myBmp: MyBitmap?, var x: Float, var y: Float, val start_anim: Int, val end_anim:Int, val dx:Float, val dy:Float) : IntroTasks() {

    override fun anim(id: Int) {
        // The range is inclusive and moves accumulate, so frames 10..19 shift x by 10*dx in total.
        if(id in start_anim..end_anim) {
            x += dx
            y += dy
        }
    }

    override fun draw(
        c: Canvas,
        id: Int,
        width: Int,
        height: Int,
        ratio: Float
    ) {
        myBmp?.draw(c, x * width, y * width)

    }

}
