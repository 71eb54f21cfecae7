/*
 * Draws word-wrapped text between frames start_id and end_id, and can reveal each line two frames
 * per character. On the first draw, splitTextIntoLines breaks the text into lines using the
 * current Paint size, and those lines are kept. anim sets the frame's alpha on the shared Paint,
 * which draw then uses. Coordinates, text size and maxWidth are fractions of the canvas width.
 */
package com.pelvatro.app.welcomescreen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import kotlin.math.min

/**
 * Многострочный текст с анимацией прозрачности и посимвольного появления
 */
class TextDrawMultiLine(val x1: Float, val y1: Float,  val text:String, val start_id:Int,  val end_id:Int, val alfa_start:Int, val alfa_end:Int, val alfa_step:Float, val text_size:Float, val color:Int, val bold:Boolean = false, val center:Boolean = true, val anim:Boolean =false, val maxWidth:Float = 0f) : IntroTasks() {

    /**
     * Собственно, кисть
     */
    private var p: Paint

    /**
     * Текущий кадр
     */
    private var frame = 0

    /**
     * Line gap as a multiple of the Paint's font spacing.
     */
    companion object{
        /**
         * Расстояне между строками
         */
        val LineDistance = 1.15F
    }

    /**
     * Строки, разбитые по ширине при первой отрисовке
     */
    private var textArray:Array<String> = arrayOf()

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
            // splitTextIntoLines always returns at least one line, so the wrap happens only once,
            // and later changes in width do not rewrap it; the limit is 90% of the canvas width,
            // whatever x1 or maxWidth are.
            if(textArray.size==0) textArray = splitTextIntoLines(text, p, 9*width/10f)

            // Each line sits index * fontSpacing * 1.15 below y1: with a font spacing of 40 px,
            // the third line is 92 px lower.
            textArray.forEachIndexed { index, str ->
                if (anim) {
                    p.textAlign = Paint.Align.LEFT
                    // Each line reveals id/2 of its own characters, so all lines grow in parallel
                    // rather than one after another.
                    val strOut = str.substring(0, min(id / 2, str.length))
                    if (maxWidth <= 0 || p.measureText(strOut) < maxWidth * width) {
                        c.drawText(
                            strOut,
                            x1 * width,
                            y1 * width + index * p.fontSpacing * LineDistance,
                            p
                        )
                    } else {
                        p.textAlign = Paint.Align.RIGHT
                        c.save()
                        c.clipRect(x1 * width, 0f, (x1 + maxWidth) * width, height.toFloat())
                        c.drawText(
                            strOut,
                            (x1 + maxWidth) * width,
                            y1 * width + index * p.fontSpacing * LineDistance,
                            p
                        )
                        c.restore()
                    }

                } else {
                    c.drawText(
                        str,
                        x1 * width,
                        y1 * width + index * p.fontSpacing * LineDistance,
                        p
                    )
                }
            }
        }
    }

    /**
     * Greedy wrap: words split on single spaces are added while the width of the line, with a
     * trailing space per word, fits. For example, words of 30, 40 and 50 px with a 100 px limit
     * give "w1 w2" and "w3".
     */
    fun splitTextIntoLines(text: String, paint: Paint, width: Float): Array<String> {
        val lines = mutableListOf<String>()
        val words = text.split(" ")

        var currentLine = StringBuilder()
        var currentWidth = 0f

        for (word in words) {
            val wordWidth = paint.measureText("$word ")
            if (currentWidth + wordWidth <= width) {
                currentLine.append("$word ")
                currentWidth += wordWidth
            } else {
                // A word wider than the limit still gets its own line; if it is the first word, an
                // empty line is added before it.
                lines.add(currentLine.toString().trim())
                currentLine = StringBuilder("$word ")
                currentWidth = wordWidth
            }
        }

        lines.add(currentLine.toString().trim())
        return lines.toTypedArray()
    }



    override fun anim(id: Int) {
        if(id!in start_id..end_id) {
            frame =0
            return
        }
        frame= id-start_id
        // Same alpha ramp and clamping as in TextDraw: linear from alfa_start, held at alfa_end,
        // and kept within 0..255.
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
