package com.pelvatro.app.welcomescreen

import android.graphics.Bitmap
import android.graphics.Canvas
import com.pelvatro.app.MyBitmap

/** An image centred at (x, y) (in widths), scaled and turned by rotation degrees. */
class StaticCenterScale(val myBmp: MyBitmap?, val x: Float, val y: Float, val scale: Float, val rotation: Int = 0) : IntroTasks() {
    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float) {
        myBmp?.drawCenterAlpha(c, x * width, y * width, rotation.toFloat(), scale, 255)
    }

    override fun anim(id: Int) {}
}
