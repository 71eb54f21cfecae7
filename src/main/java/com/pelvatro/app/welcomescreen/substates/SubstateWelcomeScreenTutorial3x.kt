/*
 * Shows one numbered step of a tutorial: init lays out the background, a white panel, a progress
 * bar, a back arrow and a skip control, and asks for the picture. The step's text is added
 * together with the picture in imageReady, so it appears only once the picture has loaded. anim
 * shares the frame counter of the simple pages and replaces the substate on a tap, a swipe or a
 * corner button.
 */
package com.pelvatro.app.welcomescreen.substates

import android.graphics.Canvas
import android.graphics.Color
import com.pelvatro.Constants
import com.pelvatro.app.MyBitmap
import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.MyButtonData
import com.pelvatro.app.welcomescreen.Progress
import com.pelvatro.app.welcomescreen.Progress2
import com.pelvatro.app.welcomescreen.RoundRectangle
import com.pelvatro.app.welcomescreen.SmartTextDraw
import com.pelvatro.app.welcomescreen.StaticImageBottomCenter
import com.pelvatro.app.welcomescreen.StaticImageTopLeft

/**
 * A step of the "Pelvatro performing" tutorial: its picture and its text; a tap goes on, the last
 * step to the tutorial's end.
 */
class SubstateWelcomeScreenTutorial3x(stateIntro: StateIntro, val step: Int) : SubstateAbstract(stateIntro), SubstateAbstractInterface {
    init {
        tasks = ArrayList()
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))
        tasks.add(RoundRectangle(0f, stateIntro.ymax - 0.5f, 1f, 3.05f, 0.1f, 0, 10000, 255, 255, Constants.TUT_ALPHA_STEP, Color.WHITE))
        prepareImage(stateIntro.sc.p, R.drawable.tutorial_illustration3, stateIntro.width.toFloat(), 500f, 1, this)
        // Shown one-based: step 0 displays 1 of COUNT.
        tasks.add(Progress2(stateIntro.ymax - 0.1f, step + 1, SubstateWelcomeScreenTutorial3.COUNT))
        // Covers the top-left fifth of the width and height; its code is the one anim treats as
        // back, like a right swipe.
        buttons.add(MyButtonData(0f, 0f, 0.2f, 0.2f, BACK_ARROW_PRESSED))
        buttons.add(MyButtonData(0.8f, 0f, 1f, 0.2f, SKIP_PRESSED))
        tasks.add(Progress(0.07f, -1000f, null, null, false, true, false, stateIntro.tutorial_from_preferences, getString(R.string.tut_skip), true))
    }

    override fun anim() {
        id++
        if (id <= 439) id++
        if (id > 500) id = 440
        for (task in tasks) task.anim(id)
        when (clickedId) {
            // Skip moves one step, like a tap; with four texts, step 3 leads to the end page since
            // 3 < 3 fails.
            0, SKIP_PRESSED -> stateIntro.substate =
                if (step < texts.size - 1) SubstateWelcomeScreenTutorial3x(stateIntro, step + 1) else SubstateWelcomeScreenTutorial3End(stateIntro)
            // Back from step 0 leaves the steps for SubstateWelcomeScreenTutorial3.
            2, BACK_ARROW_PRESSED -> stateIntro.substate =
                if (step > 0) SubstateWelcomeScreenTutorial3x(stateIntro, step - 1) else SubstateWelcomeScreenTutorial3(stateIntro)
        }
    }

    override fun draw(c: Canvas, width: Int, height: Int, ratio: Float) {
        c.drawColor(-16733526)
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
        tasks.add(StaticImageBottomCenter(image, 0.5f, stateIntro.ymax - 0.6f))
        // texts is indexed by step, so step must stay below texts.size.
        tasks.add(SmartTextDraw(0.5f, stateIntro.ymax - 0.45f, 0.9f, getString(texts[step]), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.06f, Color.BLACK))
    }

    companion object {
        val texts = arrayOf(R.string.tutorial_3_0, R.string.tutorial_3_1, R.string.tutorial_3_2, R.string.tutorial_3_3)
    }
}
