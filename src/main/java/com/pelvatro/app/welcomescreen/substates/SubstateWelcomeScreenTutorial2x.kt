/*
 * Shows one page of a four-page tutorial run, chosen by step, which indexes the companion arrays
 * for the page's illustration, small image and text. The constructor queues a background, a white
 * panel, a progress indicator and a skip control, and requests two bitmaps; imageReady adds the
 * text and illustration tasks when they arrive. anim advances the frame counter id, animates every
 * task, then replaces stateIntro.substate with the next or previous page, or with the end or start
 * screen, according to clickedId.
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

import java.util.ArrayList

class SubstateWelcomeScreenTutorial2x(stateIntro: StateIntro, val step: Int) : SubstateAbstract(stateIntro), SubstateAbstractInterface {

    init {
        tasks = ArrayList()

        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))

        tasks.add(RoundRectangle(0f, stateIntro.ymax - 0.5f, 1f, 3.05f, 0.1f, 0, 10000, 255, 255, Constants.TUT_ALPHA_STEP, Color.WHITE))

        // Request id 0 comes back through imageReady as the small image that SmartTextDraw shows
        // with the page text, and id 1 comes back as the main illustration.
        super.prepareImage(stateIntro.sc.p, smallImages[step], stateIntro.width.toFloat(), 500f, 0, this as SubstateAbstractInterface)

        super.prepareImage(stateIntro.sc.p, images[step], stateIntro.width.toFloat(), 500f, 1, this as SubstateAbstractInterface)


        // Passing step + 1 makes the indicator count pages from one, so step 0 shows as 1.
        tasks.add(Progress2(stateIntro.ymax - 0.1f, step + 1, SubstateWelcomeScreenTutorial2.COUNT))

        buttons.add(MyButtonData(0f, 0f, 0.2f, 0.2f, BACK_ARROW_PRESSED))
        buttons.add(MyButtonData(0.8f, 0f, 1f, 0.2f, SKIP_PRESSED))
        tasks.add(Progress(0.07f, -1000f, null, null, false, true, false, stateIntro.tutorial_from_preferences, getString(R.string.tut_skip), true))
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


        // clickedId is never cleared here, because installing a new substate instance ends this
        // screen. Going forward from step 3 opens the end screen, and going back from step 0
        // returns to the first tutorial screen.
        when (clickedId) {
            0, SKIP_PRESSED ->
                if (step < 3)
                    stateIntro.substate = SubstateWelcomeScreenTutorial2x(stateIntro, step + 1)
                else
                    stateIntro.substate = SubstateWelcomeScreenTutorial2End(stateIntro)
            2, BACK_ARROW_PRESSED -> {
                if (step > 0)
                    stateIntro.substate = SubstateWelcomeScreenTutorial2x(stateIntro, step - 1)
                else
                    stateIntro.substate = SubstateWelcomeScreenTutorial2(stateIntro)
            }
            else -> {
            }
        }
    }

    override fun draw(c: Canvas, width: Int, height: Int, ratio: Float) {
        c.drawColor(-16733526)

        // Tasks paint in list order, so the ones that imageReady adds later draw over the
        // background and the panel.
        for (task in tasks)
            task.draw(c, id, width, height, ratio)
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
        if (taskId == 0)
            tasks.add(SmartTextDraw(0.5f, stateIntro.ymax - 0.45f, 0.9f, stateIntro.sc.p.getString(texts[step]), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.06f, Color.BLACK, false, false, image.bmp))

        if (taskId == 1)
            tasks.add(StaticImageBottomCenter(image, 0.5f, stateIntro.ymax - 0.6f))

    }

    companion object {
        /**
         * All three arrays hold four entries in matching order, so step must stay within 0..3 or
         * the lookups in the constructor and in imageReady throw.
         */
        val images = arrayOf(R.drawable.tutorial_2_image_0, R.drawable.tutorial_2_image_1, R.drawable.tutorial_2_image_2, R.drawable.tutorial_2_image_4)
        val smallImages = arrayOf(R.drawable.tutorial_more_smallimage, R.drawable.tutorial_hi_smallimage, R.drawable.tutorial_language_smallimage, R.drawable.tutorial_settings_smallimage)
        val texts = arrayOf(R.string.tutorial_2_0, R.string.tutorial_2_1, R.string.tutorial_2_2, R.string.tutorial_2_4)
    }
}
