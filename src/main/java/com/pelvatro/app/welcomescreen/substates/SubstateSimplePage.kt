/*
 * Builds one tutorial page as a list of drawing tasks and runs it frame by frame. Touch callbacks
 * only record a code in clickedId; anim advances the frame counter, animates every task, then acts
 * on that code once. The picture is loaded apart and appended by imageReady. Subclasses supply
 * next and may override back, which by default does nothing.
 */
package com.pelvatro.app.welcomescreen.substates

import android.graphics.Canvas
import android.graphics.Color
import com.pelvatro.Constants
import com.pelvatro.app.MyBitmap
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.RoundRectangle
import com.pelvatro.app.welcomescreen.StaticCenterScale
import com.pelvatro.app.welcomescreen.StaticImageBottomCenter
import com.pelvatro.app.welcomescreen.StaticImageTopLeft
import com.pelvatro.app.welcomescreen.TextDraw

/**
 * A tutorial page of the plainest kind: the logo, a title and a line, a picture, and a button; a
 * tap or a swipe to the left goes on (next), a swipe to the right goes back when there is a way back.
 */
abstract class SubstateSimplePage(stateIntro: StateIntro, title: Int, line: Int, picture: Int, button: Int) :
    SubstateAbstract(stateIntro), SubstateAbstractInterface {

    init {
        tasks = ArrayList()
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.PELVATRO], 0.5f, 0.3f, 2.7f))
        tasks.add(TextDraw(0.5f, 0.6f, getString(title), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.08f, Color.WHITE, true))
        tasks.add(TextDraw(0.5f, 0.75f, getString(line), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))
        tasks.add(RoundRectangle(0f, stateIntro.ymax - 0.8f, 1f, 3.05f, 0.1f, 0, 10000, 255, 255, Constants.TUT_ALPHA_STEP, Color.WHITE))
        // This page is the listener, so the loaded picture lands at the end of tasks and is drawn
        // after the tasks listed before it.
        prepareImage(stateIntro.sc.p, picture, stateIntro.width, 500f, 1, this)
        addRedButton(stateIntro.ymax - 0.8f, getString(button), 0)
    }

    abstract fun next()

    open fun back() {}

    override fun anim() {
        // Frames advance by two up to 440, then by one; past 500 the counter returns to 440, so
        // from 0 it runs 2, 4 … 440, 441 … 500, 440, and that tail loops.
        id++
        if (id <= 439) id++
        if (id > 500) id = 440
        for (task in tasks) task.anim(id)
        when (clickedId) {
            0 -> next()
            2, BACK_ARROW_PRESSED -> back()
        }
        // Cleared so a tap acts once, not again on every following frame.
        clickedId = -1
    }

    override fun draw(c: Canvas, width: Int, height: Int, ratio: Float) {
        c.drawColor(-0xff5556)
        for (task in tasks) task.draw(c, id, width, height, ratio)
    }

    override fun onDown(x: Float, y: Float) {
        clickedId = 0
    }

    override fun swipeLeft() {
        clickedId = 0
    }

    override fun swipeRight() {
        clickedId = 2
    }

    override fun imageReady(taskId: Int, image: MyBitmap) {
        tasks.add(StaticImageBottomCenter(image, 0.5f, stateIntro.ymax))
    }
}
