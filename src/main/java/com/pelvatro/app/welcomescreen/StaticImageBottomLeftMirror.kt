package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import com.pelvatro.app.MyBitmap

/**
 * Предоставляет единожды небходимые состояния для отрисовки зеркального по X статичного изображения, привязанного левым нижним углом
 */
class StaticImageBottomLeftMirror(val myBmp: MyBitmap?, var x: Float, var y: Float) : IntroTasks() {

    override fun anim(id: Int) {
    }

    override fun draw(
        c: Canvas,
        id: Int,
        width: Int,
        height: Int,
        ratio: Float
    ) {
        // Subtracting the bitmap height turns the bottom-left anchor into a top edge; y is scaled
        // by width, like x.
        myBmp?.drawMirrorX(c, x * width, y * width - myBmp.height)
    }
}
