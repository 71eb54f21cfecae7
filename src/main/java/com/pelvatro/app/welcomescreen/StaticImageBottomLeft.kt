package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import com.pelvatro.app.MyBitmap

/**
 * Предоставляет единожды небходимые состояния для отрисовки статичного изображения, привязанного левым нижним углом
 */
class StaticImageBottomLeft(val myBmp: MyBitmap?, var x: Float, var y: Float) : IntroTasks() {

    override fun anim(id: Int) {
    }

    override fun draw(
        c: Canvas,
        id: Int,
        width: Int,
        height: Int,
        ratio: Float
    ) {
        // x and y are both scaled by width, not height, so y is a fraction of the screen width.
        myBmp?.drawLeftBottom(c, x * width, y * width)
    }
}
