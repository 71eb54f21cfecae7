/*
 * Shows the opening screen of the third tutorial, with a background, a logo, a title and two
 * subtitle lines, a white panel, a red start button and a progress indicator at position 0 of
 * COUNT. The constructor builds the task list and requests one illustration, which imageReady
 * appends so it draws last. When clickedId becomes zero or more, through a tap, a left swipe or
 * the button, anim hands over to the first page of the Tutorial3x run.
 */
package com.pelvatro.app.welcomescreen.substates

import android.graphics.Canvas
import android.graphics.Color

import com.pelvatro.Constants
import com.pelvatro.app.MyBitmap
import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.Progress2
import com.pelvatro.app.welcomescreen.RoundRectangle
import com.pelvatro.app.welcomescreen.StaticCenterScale
import com.pelvatro.app.welcomescreen.StaticImageBottomCenter
import com.pelvatro.app.welcomescreen.StaticImageTopLeft
import com.pelvatro.app.welcomescreen.TextDraw

import java.util.ArrayList

class SubstateWelcomeScreenTutorial3(stateIntro: StateIntro) : SubstateAbstract(stateIntro), SubstateAbstractInterface {

    init {
        tasks = ArrayList()

        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))

        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.PELVATRO], 0.5f, 0.3f, 2.7f))

        tasks.add(TextDraw(0.5f, 0.6f, getString(R.string.tutorial3_title), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.09f, Color.WHITE, true))
        tasks.add(TextDraw(0.5f, 0.8f, getString(R.string.tutorial3_subtitle_p1), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))
        tasks.add(TextDraw(0.5f, 0.9f, getString(R.string.tutorial3_subtitle_p2), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))

        tasks.add(RoundRectangle(0f, stateIntro.ymax - 0.8f, 1f, 3.05f, 0.1f, 0, 10000, 255, 255, Constants.TUT_ALPHA_STEP, Color.WHITE))

        // Only one image is requested, so imageReady ignores taskId and anchors whatever arrives
        // at the bottom centre, at ymax.
        super.prepareImage(stateIntro.sc.p, R.drawable.tutorial_illustration3, stateIntro.width.toFloat(), 500f, 1, this as SubstateAbstractInterface)

        super.addRedButton(stateIntro.ymax - 0.8f, getString(R.string.tutorial_lets_start), 0)
        tasks.add(Progress2(stateIntro.ymax - 0.1f, 0, COUNT))
    }

    override fun anim() {
        // double speed until frame 440, then loop frames 440..500
        id++
        if (id <= 439)
            id++
        if (id > 500)
            id = 440

        for (task in tasks)
            task.anim(id)

        // This check runs after the tasks have animated, so the frame that sees the click still
        // advances id. Any value of 0 or more moves on, including the 0 set by onDown and
        // swipeLeft.
        if (clickedId >= 0)
            stateIntro.substate = SubstateWelcomeScreenTutorial3x(stateIntro, 0)
    }

    override fun draw(c: Canvas, width: Int, height: Int, ratio: Float) {
        c.drawColor(-16733526)

        for (task in tasks)
            task.draw(c, id, width, height, ratio)
    }


    override fun onDown(x: Float, y: Float) {
        clickedId = 0
    }

    override fun swipeLeft() {
        clickedId = 0
    }

    override fun imageReady(taskId: Int, image: MyBitmap) {
        tasks.add(StaticImageBottomCenter(image, 0.5f, stateIntro.ymax))
    }

    companion object {
        /**
         * This is the page total that the Progress2 indicators use in this tutorial, and the end
         * screen reuses it.
         */
        const val COUNT = 6
    }
}
