/*
 * Shows the closing page of the second tutorial, which offers to go on to the next tutorial or to
 * finish. The constructor builds the task list, a red button tagged 0, a white button tagged 1, a
 * back-arrow button and the skip control, and requests one illustration that imageReady appends
 * later. anim advances the frame counter id and animates the tasks. It then acts on clickedId by
 * logging events and either replacing stateIntro.substate or leaving the intro.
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

class SubstateWelcomeScreenTutorial2End(stateIntro: StateIntro) : SubstateAbstract(stateIntro), SubstateAbstractInterface {
    init {
        tasks = ArrayList()
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.PELVATRO], 0.5f, 0.3f, 2.7f))

        tasks.add(TextDraw(0.5f, 0.6f, getString(R.string.tut_excellent), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.09f, Color.WHITE, true))
        tasks.add(TextDraw(0.5f, 0.8f, getString(R.string.tut_do_you_want_to_reveal), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))
        tasks.add(TextDraw(0.5f, 0.9f, getString(R.string.tut_pelvatro_s_functionalites), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))
        tasks.add(RoundRectangle(0f, stateIntro.ymax - 0.80f, 1f, 3.05f, 0.10f, 0, 10000, 255, 255, Constants.TUT_ALPHA_STEP, Color.WHITE))
        prepareImage(stateIntro.sc.p, R.drawable.tutorial_illustration, stateIntro.width, 700f, 1, this)
        addRedButton(stateIntro.ymax - 0.80f, getString(R.string.tut_learn_functionalites), 0)
        addWhiteButton(stateIntro.ymax - 0.60f, getString(R.string.tut_finish), 1)
        tasks.add(Progress2(stateIntro.ymax - 0.10f, 8, SubstateWelcomeScreenTutorial2.COUNT))
        buttons.add(MyButtonData(0f, 0f, 0.20f, 0.20f, BACK_ARROW_PRESSED))
        tasks.add(Progress(0.07f, -1000f, null, null, false, true, false, stateIntro.tutorial_from_preferences, getString(R.string.tut_skip), false))
    }

    override fun anim() {
        // Same counter as the other tutorial pages: steps of two below 440, then steps of one,
        // wrapping 501 back to 440.
        id++
        if (id <= 439) id++
        if (id > 500) id = 440
        for (task in tasks) task.anim(id)
        // Both the accomplished and the clicked events are logged before moving on to
        // SubstateWelcomeScreenTutorial3; any touch also sets 0 through onDown.
        if (clickedId == 0) {
            MyProvider.get(stateIntro.sc.p).eventsTracker.trackCustom("an_tutorials_extra_function_accomplished")
            MyProvider.get(stateIntro.sc.p).eventsTracker.trackCustom("an_tutorials_pelvatro_performing_clicked")
            stateIntro.substate = SubstateWelcomeScreenTutorial3(stateIntro)
        } else if (clickedId == 2 || clickedId == BACK_ARROW_PRESSED) {
            // A right swipe or the back arrow returns to step 3 of the step pages rather than to
            // step 0.
            stateIntro.substate = SubstateWelcomeScreenTutorial2x(stateIntro, 3)
        } else if (clickedId == 1) {
            MyProvider.get(stateIntro.sc.p).eventsTracker.trackCustom("an_tutorials_extra_function_accomplished")
            // backPressed is posted to run later on the handler instead of inside this anim call;
            // with a null handler nothing happens and the page stays.
            val handler = stateIntro.sc.p.handler
            handler?.post { stateIntro.backPressed() }
        }
    }

    override fun draw(c: Canvas, width: Int, height: Int, ratio: Float) {
        c.drawColor(-0xff5556)
        for (task in tasks) task.draw(c, id, width, height, ratio)
    }

    override fun onDown(x: Float, y: Float) {
        clickedId = 0
    }

    override fun swipeRight() {
        clickedId = 2
    }

    /**
     * taskId is unchecked because only id 1 is requested.
     */
    override fun imageReady(taskId: Int, image: MyBitmap) {
        tasks.add(StaticImageBottomCenter(image, 0.5f, stateIntro.ymax))
    }
}
