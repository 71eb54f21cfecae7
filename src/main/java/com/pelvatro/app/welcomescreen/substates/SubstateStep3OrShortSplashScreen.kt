/*
 * Closing splash screen of the intro. On construction it stores CONFIGURATION_FINISHED as true in
 * preferences and builds a list of draw tasks: background, stars, artwork, a zooming cloud, and
 * then a button with two texts or a progress bar, depending on flags in stateIntro.sc. anim
 * advances the shared frame counter id, animates every task with it and acts on a pending tap.
 * onDown only records the tap, and anim decides what to do with it on the next frame. A tap's y is
 * divided by the width saved by the latest draw call, so its position only matches the task
 * coordinates after draw has run once.
 */
package com.pelvatro.app.welcomescreen.substates

import android.graphics.Canvas

import com.pelvatro.Constants
import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.ImageCenterAlpha
import com.pelvatro.app.welcomescreen.ImageZoom
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.IntroTasks
import com.pelvatro.app.welcomescreen.Progress
import com.pelvatro.app.welcomescreen.RoundRectangle
import com.pelvatro.app.welcomescreen.StaticCenterScale
import com.pelvatro.app.welcomescreen.StaticImageBottomLeftMirror
import com.pelvatro.app.welcomescreen.StaticImageTopLeft
import com.pelvatro.app.welcomescreen.TextDraw
import kotlin.math.min

internal class SubstateStep3OrShortSplashScreen(stateIntro: StateIntro) : SubstateAbstract(stateIntro) {
    /**
     * The pending tap: onDown, or the auto-click in anim, sets clicked and yClicked, and anim
     * consumes them once.
     */
    private var clicked = false
    /**
     * Canvas width from the latest draw. It starts at 1, so a tap before the first draw divides by
     * 1 and stays in raw pixels instead of failing.
     */
    private var width = 1
    private var yClicked = 0f
    /**
     * Vertical shift for the button, its texts and the tap band, set once in init.
     */
    private var offset: Float
    private var skip = false
    private lateinit var zoom: ImageZoom
    private var nextStep = false

    init {
        // The flag is written as soon as this screen is built, whether or not the user taps
        // anything.
        stateIntro.sc.myPreferences.setBoolean("CONFIGURATION_FINISHED", true)

        tasks = ArrayList<IntroTasks>()
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR], 0.35f, 0.24f, 1.4f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR], 0.7f, 0.55f, 1.8f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR_YELLOW], 0.4f, 0.4f, 1.4f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR_YELLOW], 0.23f, 0.7f, 1.4f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR_YELLOW], 0.8f, 1.2f, 1.4f))
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.PELVATRO], 0.024f, 0.1f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.MARS2], 0.9f, 0.21f, 1.5f, 180))
        tasks.add(ImageCenterAlpha(stateIntro.myBmps[IntroHelper.WAVE], 0.3f, 0.8f, 0, 10000, 255, 255, 0f, 2.0f, -723723))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.WOMAN_ON_JUPITER], 0.5f, 1.3f, 1.2f))
        tasks.add(ImageCenterAlpha(stateIntro.myBmps[IntroHelper.LETS_OVER_THE_MOON], 0.5f, 0.6f, Constants.TUT_START_ID_DELAY, 10000, 0, 255, Constants.TUT_ALPHA_STEP_FAST, 1.4f, -723723))
        zoom = ImageZoom(stateIntro.myBmps[IntroHelper.CLOUD_4], -2.32f, 0.6f, 0f, 0f, 3.4f, 3.4f, 0, 20000, 0f)
        tasks.add(zoom)
        tasks.add(StaticImageBottomLeftMirror(stateIntro.myBmps[IntroHelper.CLOUD_2], 0.3f, stateIntro.ymax))

        // Only screens shorter than 1.86 units move the button up. For example, ymax 1.7 gives
        // -0.16, so the button spans 1.49 to 1.64; ymax 2.0 gives 0 and nothing moves.
        offset = min(stateIntro.ymax - 1.86f, 0f)
        // In skip-button mode these three are not drawn, but anim still fakes a tap at their
        // position.
        if (!stateIntro.sc.skipButtonOnWelcomeScreen) {
            tasks.add(RoundRectangle(0.17f, 1.65f + offset, 0.83f, 1.8f + offset, 0.08f, 140, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, -0x17c4bf))
            tasks.add(TextDraw(0.5f, 1.75f + offset, getString(R.string.tut_enjoy_with_pelvatro), 140, 10000, 1, 255, 4f, 0.06f, -0x1))
            tasks.add(TextDraw(0.5f, 1.5f + offset, getString(R.string.tut_pelvatro_is_now_enabled), 140, 10000, 1, 255, 4f, 0.06f, -0xb9b9ba))
        }

        if (stateIntro.sc.showProgress) {
            tasks.add(Progress(0.07f, 1f, stateIntro.myBmps[IntroHelper.TUTORIAL_STAR_BLUE],
                    stateIntro.myBmps[IntroHelper.TUTORIAL_STAR_YELLOW],
                    true, false, false, stateIntro.tutorial_from_preferences,
                    getString(R.string.tut_skip)))
        }
    }

    override fun anim() {
        // id grows by 2 per frame here, and once it exceeds 500 it wraps to 440, so it keeps
        // cycling between 440 and 500.
        id += 2
        if (id > 500) {
            id = 440
        }

        for (task in tasks) {
            task.anim(id)
        }

        // In this mode id runs at 4 per frame. Past 200 a click at y 1.7 plus offset is injected,
        // and because of the wrap this repeats every frame.
        if (stateIntro.sc.skipButtonOnWelcomeScreen) {
            id += 2
            if (id > 200) {
                clicked = true
                yClicked = 1.7f + offset
            }
        }

        // skip is set only by a tap in the top-right corner in onDown.
        if(skip) {
            goToPrefsScreen()
        }

        if (clicked) {
            clicked = false
            // The band is 1.65 to 1.9 plus offset, in width units. With offset -0.16 it is 1.49 to
            // 1.74, which reaches slightly below the drawn button. A tap outside the band still
            // sets nextStep.
            if (yClicked >= 1.65f + offset && yClicked < 1.9f + offset) {
                goToPrefsScreen()
            }
            nextStep = true
        }
    }

    public override fun onDown(x: Float, y: Float) {
        // A tap in the top-right corner skips straight to the preferences screen
        if (x > stateIntro.width_f * 0.8f && y > stateIntro.height_f * 0f && x < stateIntro.width_f * 1.0f && y < stateIntro.height_f * 0.2f) {
           skip = true
            return
        }

        // Converting pixels to width units puts y on the same scale as the coordinates the tasks
        // are placed with.
        yClicked = y / width
        clicked = true

        // In skip-button mode a tap anywhere outside the corner counts as a tap on the button.
        if (stateIntro.sc.skipButtonOnWelcomeScreen) {
            yClicked = 1.7f + offset
        }
    }

    public override fun draw(c: Canvas, width: Int, height: Int, ratio: Float) {
        // Saved for onDown, which needs the width to normalise y.
        this.width = width
        // The frame is cleared first, and the tasks then paint in list order, so tasks added later
        // cover earlier ones.
        c.drawColor(-0xff5556)
        for (task in tasks) {
            task.draw(c, id, width, height, ratio)
        }
    }
}
