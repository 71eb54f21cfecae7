package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import com.pelvatro.app.MyBitmap

/**
 * Предоставляет единожды небходимые состояния для отрисовки статичного изображения, привязанного левым верхним углом
 */
class StaticImageTopLeft(val myBmp: MyBitmap?, var x: Float, var y: Float) : IntroTasks() {

    override fun anim(id: Int) {

    }

    override fun draw(
        c: Canvas,
        id: Int,
        width: Int,
        height: Int,
        ratio: Float
    ) {
        // y is scaled by width too, so the layout scales evenly with screen width and ignores
        // height.
        myBmp?.draw(c, x * width, y * width)

    }

}
