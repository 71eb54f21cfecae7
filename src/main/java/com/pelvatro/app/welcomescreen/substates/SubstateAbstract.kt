package com.pelvatro.app.welcomescreen.substates

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import com.pelvatro.app.MyBitmap
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.IntroTasks
import com.pelvatro.app.welcomescreen.MyButtonData
import com.pelvatro.app.welcomescreen.RoundRectangle
import com.pelvatro.app.welcomescreen.TextDraw

/**
 * One page of a tutorial: the pieces it draws (tasks), its buttons (in widths of the screen), its
 * frame counter (id) and the button tapped last (clickedId, -1 for none).
 */
abstract class SubstateAbstract(val stateIntro: StateIntro) {
    var tasks = ArrayList<IntroTasks>()
    val buttons = ArrayList<MyButtonData>()
    var id = 0
    var clickedId = -1

    companion object {
        const val BACK_ARROW_PRESSED = 1000
        const val SKIP_PRESSED = 1001
    }

    fun getString(res: Int): String = stateIntro.sc.p.getString(res)

    /**
     * Loads the picture as large on this screen as its file on a screen 1080 px wide, at most width
     * px wide and h px high, and hands it to the listener.
     */
    fun prepareImage(context: Context, @DrawableRes res: Int, width: Float, h: Float, taskId: Int, listener: SubstateAbstractInterface) {
        val source = BitmapFactory.decodeResource(context.resources, res, BitmapFactory.Options().apply { inScaled = false }) ?: return
        var w = minOf(width, source.width * stateIntro.width / 1080f)
        var height = source.height * w / maxOf(1, source.width)
        if (height > h) {
            w *= h / height
            height = h
        }
        listener.imageReady(taskId, MyBitmap(Bitmap.createScaledBitmap(source, maxOf(1, w.toInt()), maxOf(1, height.toInt()), true)))
    }

    fun prepareImage(context: Context, @DrawableRes res: Int, width: Int, h: Float, taskId: Int, listener: SubstateAbstractInterface) =
        prepareImage(context, res, width.toFloat(), h, taskId, listener)

    /** A red button across the page at y (in widths). */
    fun addRedButton(y: Float, text: String, id: Int) = addButton(y, text, id, -0x17c4bf, -0x1)

    fun addWhiteButton(y: Float, text: String, id: Int) = addButton(y, text, id, -0x1, -0x17c4bf)

    private fun addButton(y: Float, text: String, id: Int, color: Int, textColor: Int) {
        tasks.add(RoundRectangle(0.1f, y + 0.03f, 0.9f, y + 0.16f, 0.06f, 0, 10000, 255, 255, 0f, color))
        tasks.add(TextDraw(0.5f, y + 0.115f, text, 0, 10000, 255, 255, 0f, 0.05f, textColor, true))
        buttons.add(MyButtonData(0.1f, y + 0.03f, 0.9f, y + 0.16f, id))
    }

    fun goToPrefsScreen() = stateIntro.goToPrefsScreen()

    open fun anim() {}

    open fun draw(c: android.graphics.Canvas, width: Int, height: Int, ratio: Float) {}

    open fun onDown(x: Float, y: Float) {}

    open fun swipeLeft() {}

    open fun swipeRight() {}
}
