/*
 * Draws a filled circle whose radius anim recomputes each frame, then a two-stroke check mark that
 * grows from frame 50 to frame 67. draw reads the last radius stored by anim. All positions and
 * sizes are fractions of the canvas width.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.exp
import kotlin.math.sin

/**
 * Пульсирующий круг с рисуемой галочкой
 */
class Tick(val x: Float, val y: Float,  val r:Float) : IntroTasks() {

    /**
     * Собственно, кисть
     */
    private var p: Paint

    private var pLine: Paint

    /**
     * Текущий кадр
     */
    private var frame = 0

    /**
     * Переменный радиус
     */
    private var radius: Float

    init {
        p = Paint()
        p.color = 0xffffcc5a.toInt()
        p.style = Paint.Style.FILL_AND_STROKE
        // The radius starts at r; anim then adds a sine term of 0.1r scaled by exp(-id/100), so at
        // id 100 the swing is about ±3.7% of r.
        radius = r

        pLine = Paint()
        pLine.color = 0xffffffff.toInt()
        pLine.style = Paint.Style.STROKE
        pLine.strokeCap = Paint.Cap.ROUND

    }
    override fun draw(c: Canvas, idd: Int, width: Int, height: Int, ratio: Float) {
        // Doubling the frame puts the stroke thresholds at tmp 100, 112 and 134, that is, frames
        // 50, 56 and 67.
        val tmp = idd*2
        c.drawCircle(x*width, y*width, radius*width, p) // This circle pulses as the radius changes in anim
        pLine.strokeWidth = 0.06f *width

        // The first stroke runs down and right from (x-0.6r, y); at tmp 112 its end is 0.4r right
        // and 0.48r down, and it stays there.
        if(tmp >= 100){
            val tmp2 = if(tmp>112) 112 else tmp
            c.drawLine(
                (x-r*0.6f)*width, y*width,
                (x-r*0.6f+r*(tmp2-100).toFloat()/30)*width, (y+r*(tmp2-100).toFloat()/25)*width,
                pLine
            )

        }
        // The second stroke starts where the first one ends and rises to the right; at tmp 134 it
        // spans about 0.73r across and 0.88r up.
        if(tmp > 112){
            val tmp2 = if(tmp>134) 134 else tmp
            c.drawLine(
                (x-r*0.6f + r*12.toFloat()/30)*width,  (y + r*12.toFloat()/25)*width,
                (x-0.6f*r + r*12.toFloat()/30+ r*(tmp2-112).toFloat()/30)*width,  (y + 12*r/25 - r*(tmp2-112).toFloat()/25)*width,
                pLine
            )
        }

    }

    /**
     * Получить следующий кадр анимации
     */
    override fun anim(id: Int) {
        // The radius oscillates with a decaying amplitude, creating a pulsing effect
        radius = (r + exp(-id.toFloat()/100) * r * 0.1 * sin((id.toFloat() / 8).toDouble()))
            .toFloat()
    }


}
