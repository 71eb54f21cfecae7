/*
 * Draws one line of text between frames start_id and end_id, and can reveal it two frames per
 * character. anim works out the alpha for the frame and writes it into the shared Paint, which
 * draw then uses, so anim should run before draw for the same frame. Position and text size are
 * fractions of the canvas width.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import kotlin.math.min

/**
 * Текст с анимацией прозрачности и посимвольного появления
 */
class TextDraw(val x1: Float, val y1: Float,  val text:String, val start_id:Int,  val end_id:Int, val alfa_start:Int, val alfa_end:Int, val alfa_step:Float, val text_size:Float, val color:Int, val bold:Boolean = false, val center:Boolean = true, val anim:Boolean =false, val maxWidth:Float = 0f) : IntroTasks() {

    /**
     * Собственно, кисть
     */
    private var p: Paint

    /**
     * Текущий кадр
     */
    private var frame = 0

    init {
        p = Paint()
        p.color = color
        if(bold) p.typeface = Typeface.DEFAULT_BOLD
        if(center) p.textAlign = Paint.Align.CENTER
    }


    private var alpha:Float = alfa_start.toFloat()


    override fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float) {
        if(id in start_id..end_id) {
            p.textSize = text_size * width
            if (anim) {
                p.textAlign = Paint.Align.LEFT
                // Shows id/2 characters, counted from frame zero rather than from start_id: at id
                // 10, five characters.
                var str = text.substring(0, min(id / 2, text.length))
                if(maxWidth<=0 || p.measureText(str) < maxWidth*width) {
                    c.drawText(
                        str,
                        x1 * width,
                        y1 * width,
                        p
                    )
                }else{
                    // When the revealed part is wider than maxWidth, it is right-aligned at the
                    // box's right edge and clipped on the left, so the newest characters stay
                    // visible.
                    p.textAlign = Paint.Align.RIGHT
                    c.save()
                    c.clipRect(x1*width, 0f, (x1+maxWidth)*width, height.toFloat())
                    c.drawText(
                        str,
                        (x1+maxWidth) * width,
                        y1 * width,
                        p
                    )
                    c.restore()
                }

            } else {
                c.drawText(text, x1 * width, y1 * width, p)
            }
        }
    }

    /**
     * Получить следующий кадр анимации
     */
    override fun anim(id: Int) {
        if(id!in start_id..end_id) {
            frame =0
            return
        }
        frame= id-start_id
        // Alpha moves linearly from alfa_start and stops at alfa_end: start 0, step 25 and end 200
        // give 100 at frame 4 and 200 from frame 8 on.
        alpha = alfa_start+alfa_step*frame
        if(alfa_end>alfa_start){
            if(alpha>alfa_end) alpha = alfa_end.toFloat()
        }else{
            if(alpha<alfa_end) alpha = alfa_end.toFloat()
        }
        if (alpha<0) alpha = 0f
        if (alpha>255) alpha = 255f
        p.alpha = alpha.toInt()
    }

}
