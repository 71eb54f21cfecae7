package com.pelvatro.app.welcomescreen

import android.graphics.Bitmap
import android.graphics.Canvas
import com.pelvatro.app.MyBitmap

/** An image whose bottom centre stands at (x, y) (in widths). */
class StaticImageBottomCenter(val myBmp: MyBitmap, val x: Float, val y: Float) : IntroTasks() {
    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float) {
        myBmp.draw(c, x * width - myBmp.width / 2f, y * width - myBmp.height)
    }

    override fun anim(id: Int) {}
}
