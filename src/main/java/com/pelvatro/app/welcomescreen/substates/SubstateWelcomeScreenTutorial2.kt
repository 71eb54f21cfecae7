/*
 * Shows the opening page of the second tutorial, with a title, two subtitle lines, a white panel,
 * a red start button and a progress bar at position 0 of COUNT, and starts that tutorial's first
 * step on any input. The constructor builds the task list and requests one illustration, which
 * imageReady appends once it arrives. anim advances the frame counter id, animates the tasks and
 * switches stateIntro.substate as soon as clickedId is non-negative.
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

class SubstateWelcomeScreenTutorial2(stateIntro: StateIntro) : SubstateAbstract(stateIntro), SubstateAbstractInterface {
    companion object {
        /**
         * Shared with SubstateWelcomeScreenTutorial2End as the total passed to Progress2.
         */
        const val COUNT = 6
    }

    init {
        tasks = ArrayList()
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.PELVATRO], 0.5f, 0.3f, 2.7f))

        tasks.add(TextDraw(0.5f, 0.6f, getString(R.string.tutorial2_title), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.09f, Color.WHITE, true))
        tasks.add(TextDraw(0.5f, 0.8f, getString(R.string.tutorial2_subtitle_p1), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))
        tasks.add(TextDraw(0.5f, 0.9f, getString(R.string.tutorial2_subtitle_p2), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))
        tasks.add(RoundRectangle(0f, stateIntro.ymax - 0.80f, 1f, 3.05f, 0.10f, 0, 10000, 255, 255, Constants.TUT_ALPHA_STEP, Color.WHITE))
        prepareImage(stateIntro.sc.p, R.drawable.tutorial_illustration2, stateIntro.width, 500f, 1, this)
        addRedButton(stateIntro.ymax - 0.80f, getString(R.string.tutorial_lets_start), 0)
        tasks.add(Progress2(stateIntro.ymax - 0.10f, 0, COUNT))
    }

    override fun anim() {
        id++
        if (id <= 439) id++
        if (id > 500) id = 440
        for (task in tasks) task.anim(id)
        // Touch, left swipe and the red button all yield 0, and any non-negative value leads to
        // step 0 of SubstateWelcomeScreenTutorial2x.
        if (clickedId >= 0) {
            stateIntro.substate = SubstateWelcomeScreenTutorial2x(stateIntro, 0)
        }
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

    /**
     * Only one image is requested, so taskId is not checked; the image is anchored at the bottom
     * edge ymax.
     */
    override fun imageReady(taskId: Int, image: MyBitmap) {
        tasks.add(StaticImageBottomCenter(image, 0.5f, stateIntro.ymax))
    }
}
