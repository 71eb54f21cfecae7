/*
 * First welcome screen: background, logo, two text lines, a white rounded panel with a red start
 * button, and an illustration loaded in the background. The illustration is requested with this
 * object as the callback, and imageReady appends it as a bottom-centred task. anim advances id,
 * and once clickedId is non-negative it moves to SubstateGetTwoStars. onDown sets clickedId to 0
 * for any tap, so a tap anywhere starts the tutorial.
 */
package com.pelvatro.app.welcomescreen.substates

import android.graphics.Canvas

import com.pelvatro.Constants
import com.pelvatro.app.MyBitmap
import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.RoundRectangle
import com.pelvatro.app.welcomescreen.StaticCenterScale
import com.pelvatro.app.welcomescreen.StaticImageBottomCenter
import com.pelvatro.app.welcomescreen.StaticImageTopLeft
import com.pelvatro.app.welcomescreen.TextDraw

internal class SubstateWelcomeScreen : SubstateAbstract, SubstateAbstractInterface {

    constructor(stateIntro: StateIntro) : super(stateIntro) {
        tasks = ArrayList()
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.PELVATRO], .5f, .4f, 2.7f))
        tasks.add(TextDraw(
                0.5f, 0.7f, getString(R.string.tut_conversation),
                Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.09f, -0x1))
        tasks.add(TextDraw(0.5f, 0.83f, getString(R.string.tut_level_next),
                Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.09f,
                -0x1))

        // The panel's top edge at 1.1 matches the y passed to addRedButton, so the button sits on
        // the panel.
        tasks.add(RoundRectangle(0f, 1.1f, 1f, 3.05f, 0.1f, 0, 10000, 255, 255, Constants.TUT_ALPHA_STEP, -0x1))

        addRedButton(1.1f, getString(R.string.tut_get_started), 0)

        // Short screens get a larger illustration height
        val bmp_h = if (stateIntro.ymax < 1.9f) 800f else 500f
        // Task id 1 is passed here, but imageReady does not check the id.
        prepareImage(stateIntro.sc.p, R.drawable.tutorial_illustration, stateIntro.width, bmp_h, 1, this)
    }

    public override fun anim() {
        // id grows by 2 per frame below 440, then by 1, and wraps to 440 after 500.
        id += 1
        if (id <= 439) {
            id += 1
        }

        if (id > 500) {
            id = 440
        }

        for (task in tasks) {
            task.anim(id)
        }
        // clickedId is set to 0 only by onDown, so any tap leads to the next substate.
        if (clickedId >= 0) {
            stateIntro.substate = SubstateGetTwoStars(stateIntro)
        }
    }

    public override fun onDown(x: Float, y: Float) {
        clickedId = 0
    }

    public override fun draw(c: Canvas, width: Int, height: Int, ratio: Float) {
        // The frame is cleared each time before the tasks paint in list order.
        c.drawColor(-0xff5556)
        for (task in tasks) {
            task.draw(c, id, width, height, ratio)
        }
    }

    override fun imageReady(taskId: Int, image: MyBitmap) {
        // The image is appended last, so it draws above the panel and button, anchored at the
        // bottom edge ymax.
        tasks.add(StaticImageBottomCenter(image, 0.5f, stateIntro.ymax))
    }
}
