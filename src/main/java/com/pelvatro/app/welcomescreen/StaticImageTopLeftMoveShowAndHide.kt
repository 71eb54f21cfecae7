/*
 * Draws a bitmap anchored at its top-left corner that fades in before frame start_anim, then
 * drifts by dx, dy and fades out. anim advances x, y and alpha once per frame, and draw only reads
 * them, with positions taken as fractions of the canvas width.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import com.pelvatro.app.MyBitmap

/**
 * Изображение, которое проявляется до кадра start_anim, а затем смещается и гаснет
 */
class StaticImageTopLeftMoveShowAndHide(val myBmp: MyBitmap?, var x: Float, var y: Float, val start_anim: Int, val dx:Float, val dy:Float, val alphaSpeed:Float) : IntroTasks() {

    /**
     * Starts fully transparent and stays within 0..255; it is truncated to Int for drawAlpha.
     */
    private var alpha = 0F

    override fun anim(id: Int) {
        if(id >= start_anim) {
            x += dx
            y += dy
            alpha -= alphaSpeed
            if(alpha>255F) alpha=255F
            if(alpha<0F) alpha=0F
        }else{
            alpha += alphaSpeed
            if(alpha>255F) alpha=255F
            if(alpha<0F) alpha=0F
        }
    }

    override fun draw(
        c: Canvas,
        id: Int,
        width: Int,
        height: Int,
        ratio: Float
    ) {
        myBmp?.drawAlpha(c, x * width, y * width, alpha.toInt())
    }

}
