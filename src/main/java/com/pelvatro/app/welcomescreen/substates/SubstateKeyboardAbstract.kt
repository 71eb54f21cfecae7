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
import com.pelvatro.app.welcomescreen.StaticCenterScale
import com.pelvatro.app.welcomescreen.StaticImageBottomLeft
import com.pelvatro.app.welcomescreen.StaticImageTopLeft
import com.pelvatro.app.welcomescreen.TextDraw

/**
 * A page of the welcome tutorial that shows the keyboard: a picture of the keyboard and of the
 * panel, the text to copy, the generate example, and the way to skip the tutorial.
 */
abstract class SubstateKeyboardAbstract(stateIntro: StateIntro) : SubstateAbstract(stateIntro), SubstateAbstractInterface {

    /** The keyboard's picture at the bottom, the panel's above it, and the text the user copies. */
    fun preparePressAndCopy(keyboardImage: Int, panelImage: Int, textToCopy: String) {
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))
        tasks.add(TextDraw(0.5f, 0.3f, textToCopy, Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.05f, Color.WHITE))
        prepareImage(stateIntro.sc.p, keyboardImage, stateIntro.width, 406f, KEYBOARD, this)
        prepareImage(stateIntro.sc.p, panelImage, stateIntro.width, 406f, PANEL, this)
    }

    /** The Generate tab's example: the copied text and two suggestions for it. */
    fun fillInGenerate(copiedTitle: String, copied: String, suggestionsTitle: String, answer1: String, answer2: String) {
        listOf(copiedTitle to true, copied to false, suggestionsTitle to true, answer1 to false, answer2 to false)
            .forEachIndexed { i, (text, bold) ->
                tasks.add(TextDraw(0.08f, 0.55f + i * 0.08f, text, Constants.TUT_START_ID_DELAY, 10000, 1, 255,
                    Constants.TUT_ALPHA_STEP_FAST, 0.045f, Color.WHITE, bold, false))
            }
    }

    fun switchPelvatroTitle() {
        tasks.add(TextDraw(0.5f, 0.2f, getString(R.string.tut_tap_icon), Constants.TUT_START_ID_DELAY, 10000, 1, 255,
            Constants.TUT_ALPHA_STEP_FAST, 0.06f, Color.WHITE, true))
    }

    /** Button 0 over the keyboard's Pelvatro icon: x, y, width and height in widths. */
    fun addZeroButton(x: Float, y: Float, w: Float, h: Float) {
        buttons.add(MyButtonData(x, y, x + w, y + h, 0))
    }

    fun prepareSkipTutorial() {
        buttons.add(MyButtonData(0f, 0f, 0.2f, 0.2f, BACK_ARROW_PRESSED))
        buttons.add(MyButtonData(0.8f, 0f, 1f, 0.2f, SKIP_PRESSED))
    }

    /** Skip pressed: the event is tracked and the tutorial ends (back to where it was started). */
    fun handleSkip(event: String) {
        if (clickedId != SKIP_PRESSED) return
        clickedId = -1
        MyProvider.get(stateIntro.sc.p).eventsTracker.trackCustom(event)
        if (stateIntro.tutorial_from_preferences) stateIntro.sc.p.handler?.post { stateIntro.backPressed() }
        else stateIntro.substate = SubstateStep3OrShortSplashScreen(stateIntro)
    }

    fun addStars() {
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.TUTORIAL_STAR], 0.35f, 1.1f, 1.2f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.TUTORIAL_STAR], 0.65f, 1.1f, 1.2f))
    }

    /** The frame counter, fast up to the loop, then looping. */
    fun inIdFast() {
        id += 2
        if (id > 500) id = 440
    }

    override fun draw(c: Canvas, width: Int, height: Int, ratio: Float) {
        c.drawColor(-0xff5556)
        for (task in tasks) task.draw(c, id, width, height, ratio)
    }

    override fun imageReady(taskId: Int, image: MyBitmap) {
        when (taskId) {
            KEYBOARD -> tasks.add(StaticImageBottomLeft(image, 0f, stateIntro.ymax))
            PANEL -> tasks.add(StaticImageBottomLeft(image, 0f, stateIntro.ymax - image.height.toFloat() / stateIntro.width))
        }
    }

    private companion object {
        const val KEYBOARD = 10
        const val PANEL = 11
    }
}
