/*
 * Shows the closing screen of the third tutorial, with a background, a logo, a title and three
 * text lines, a white panel with a red finish button, a progress indicator and a back arrow. anim
 * animates the tasks every frame and then acts on clickedId. Going back reopens Tutorial3x at step
 * 3, while finishing records an analytics event and leaves through stateIntro.backPressed. onDown
 * and swipeRight set the click codes, and the one illustration requested in the constructor
 * arrives through imageReady and draws after the other tasks.
 */
package com.pelvatro.app.welcomescreen.substates

import android.graphics.Canvas
import android.graphics.Color

import com.pelvatro.Constants
import com.pelvatro.app.MyBitmap
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.MyButtonData
import com.pelvatro.app.welcomescreen.Progress
import com.pelvatro.app.welcomescreen.Progress2
import com.pelvatro.app.welcomescreen.RoundRectangle
import com.pelvatro.app.welcomescreen.StaticCenterScale
import com.pelvatro.app.welcomescreen.StaticImageBottomCenter
import com.pelvatro.app.welcomescreen.StaticImageTopLeft
import com.pelvatro.app.welcomescreen.TextDraw

import java.util.ArrayList

class SubstateWelcomeScreenTutorial3End(stateIntro: StateIntro) : SubstateAbstract(stateIntro), SubstateAbstractInterface {

    init {
        tasks = ArrayList()

        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))

        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.PELVATRO], 0.5f, 0.3f, 2.7f))

        tasks.add(TextDraw(0.5f, 0.6f, getString(R.string.tut_terrific), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.09f, Color.WHITE, true))
        tasks.add(TextDraw(0.5f, 0.8f, getString(R.string.tutorial_3_end1), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))
        tasks.add(TextDraw(0.5f, 0.9f, getString(R.string.tutorial_3_end2), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))
        tasks.add(TextDraw(0.5f, 1.0f, getString(R.string.tutorial_3_end3), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))

        tasks.add(RoundRectangle(0f, stateIntro.ymax - 0.8f, 1f, 3.05f, 0.1f, 0, 10000, 255, 255, 2.2f, Color.WHITE))

        // This requests the illustration with 700 as the fourth argument, where the other tutorial
        // screens pass 500. imageReady ignores the taskId of 1.
        super.prepareImage(stateIntro.sc.p, R.drawable.tutorial_illustration, stateIntro.width.toFloat(), 700f, 1, this as SubstateAbstractInterface)

        super.addRedButton(stateIntro.ymax - 0.8f, getString(R.string.tut_finish), 0)
        tasks.add(Progress2(stateIntro.ymax - 0.1f, 8, SubstateWelcomeScreenTutorial3.COUNT))

        buttons.add(MyButtonData(0f, 0f, 0.2f, 0.2f, BACK_ARROW_PRESSED))
        tasks.add(Progress(0.07f, -1000f, null, null, false, true, false, stateIntro.tutorial_from_preferences, getString(R.string.tut_skip), false))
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

        when (clickedId) {
            // Code 2 comes from swipeRight, and both it and the back arrow reopen Tutorial3x with
            // step 3.
            2, BACK_ARROW_PRESSED -> stateIntro.substate = SubstateWelcomeScreenTutorial3x(stateIntro, 3)
            // Codes 0 and 1 both finish the tutorial, and because onDown sets 0, a tap anywhere
            // counts as finishing.
            1, 0 -> {
                MyProvider.get(stateIntro.sc.p).eventsTracker.trackCustom("an_tutorials_pelvatro_performing_clicked")

                val uiHandler = stateIntro.sc.p.handler
                // backPressed runs later on the handler's thread rather than inside anim. If there
                // is no handler, nothing is posted and this screen stays.
                uiHandler?.post { stateIntro.backPressed() }
            }
        }
    }

    override fun draw(c: Canvas, width: Int, height: Int, ratio: Float) {
        c.drawColor(-16733526)

        for (task in tasks)
            task.draw(c, id, width, height, ratio)
    }


    override fun onDown(x: Float, y: Float) {
        clickedId = 0
    }

    override fun swipeRight() {
        clickedId = 2
    }

    override fun imageReady(taskId: Int, image: MyBitmap) {
        // The illustration is appended after the button and progress tasks, so it draws after
        // them, anchored at ymax.
        tasks.add(StaticImageBottomCenter(image, 0.5f, stateIntro.ymax))
    }
}
