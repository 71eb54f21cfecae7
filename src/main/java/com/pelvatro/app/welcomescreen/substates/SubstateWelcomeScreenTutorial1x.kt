/*
 * Shows one of seven pages of the first tutorial, picked by step, and moves to the neighbouring
 * page on input. The constructor builds the draw task list and requests two bitmaps, whose arrival
 * through imageReady appends more tasks. anim advances the frame counter id, animates every task
 * and, when clickedId holds a recognised value, replaces stateIntro.substate.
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

class SubstateWelcomeScreenTutorial1x(stateIntro: StateIntro, val step: Int) : SubstateAbstract(stateIntro), SubstateAbstractInterface {
    companion object {
        val images = arrayOf(R.drawable.tutorial_1_image_0, R.drawable.tutorial_1_image_1, R.drawable.tutorial_1_image_2, R.drawable.tutorial_1_image_3, R.drawable.tutorial_1_image_4, R.drawable.tutorial_1_image_5, R.drawable.tutorial_1_image_6)
        val smallImages: Array<Int?> = arrayOfNulls(7)
        val texts: Array<Int> = arrayOf(R.string.tutorial_1_0, R.string.tutorial_1_1, R.string.tutorial_1_2, R.string.tutorial_1_3, R.string.tutorial_1_4, R.string.tutorial_1_5, R.string.tutorial_1_6)

        /**
         * Every slot gets the same image, so the !! on smallImages.get(step) cannot fail for a
         * step in 0..6.
         */
        init {
            for (i in smallImages.indices) {
                smallImages[i] = R.drawable.tutorial_hi_smallimage
            }
        }
    }

    init {
        tasks = ArrayList()
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))
        tasks.add(RoundRectangle(0f, stateIntro.ymax - 0.50f, 1f, 3.05f, 0.10f, 0, 10000, 255, 255, Constants.TUT_ALPHA_STEP, Color.WHITE))
        // Id 0 returns through imageReady as the picture in the text box, and id 1 as the main
        // image; both land after the tasks added here and so draw on top of them.
        prepareImage(stateIntro.sc.p, smallImages.get(step)!!, stateIntro.width, 500f, 0, this)
        prepareImage(stateIntro.sc.p, images.get(step), stateIntro.width, 500f, 1, this)

        // progresses
        tasks.add(Progress2(stateIntro.ymax - 0.10f, step + 1, 9))

        buttons.add(MyButtonData(0f, 0f, 0.20f, 0.20f, BACK_ARROW_PRESSED))
        buttons.add(MyButtonData(0.8f, 0f, 1f, 0.2f, SKIP_PRESSED))
        tasks.add(Progress(0.07f, -1000f, null, null, false, true, false, stateIntro.tutorial_from_preferences, getString(R.string.tut_skip), true))
    }

    override fun anim() {
        // id moves by two per frame below 440, then by one, wrapping 501 back to 440, so it cycles
        // through 440..500; for example, 438 becomes 440.
        id++
        if (id <= 439) id++
        if (id > 500) id = 440
        for (task in tasks) task.anim(id)
        // Touch and left swipe also set 0. Step 6, the last index of the arrays, leads to
        // SubstateWelcomeScreenTutorial1End.
        if (clickedId == 0 || clickedId == SKIP_PRESSED) {
            if (step < 6) stateIntro.substate = SubstateWelcomeScreenTutorial1x(stateIntro, step + 1) else stateIntro.substate = SubstateWelcomeScreenTutorial1End(stateIntro)
        } else if (clickedId == 2 || clickedId == BACK_ARROW_PRESSED) {
            // Step 0 backs out to SubstateWelcomeScreenTutorial1 instead of going to a negative
            // step.
            if (step > 0) stateIntro.substate = SubstateWelcomeScreenTutorial1x(stateIntro, step - 1) else stateIntro.substate = SubstateWelcomeScreenTutorial1(stateIntro)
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

    override fun swipeRight() {
        clickedId = 2
    }

    override fun imageReady(taskId: Int, image: MyBitmap) {
        if (taskId == 0) tasks.add(SmartTextDraw(0.5f, stateIntro.ymax - 0.45f, 0.9f, stateIntro.sc.p.getString(texts[step]), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.06f, Color.BLACK, bmp = image.bmp))
        if (taskId == 1) tasks.add(StaticImageBottomCenter(image, 0.5f, stateIntro.ymax - 0.60f))
    }
}
