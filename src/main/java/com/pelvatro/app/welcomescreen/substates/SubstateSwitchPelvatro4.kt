/*
 * Tutorial step that shows a keyboard mock-up and points with an arrow at the icon to tap. Init
 * composes the scene with helpers from SubstateKeyboardAbstract, adds a bottom strip, an arrow
 * with text and a progress bar, then requests the keyboard_switch drawable under task id 5.
 * prepareImage reports back through this object's imageReady, which appends the bitmap as a task
 * once it is ready. anim advances id and, once clickedId is set, moves forward to step 5 or back
 * to SubstateReplyProcessingSummary, calling handleSkip in either case.
 */
package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.Constants
import com.pelvatro.app.MyBitmap
import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.AnimArrowWithText
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.Progress
import com.pelvatro.app.welcomescreen.Rectangle
import com.pelvatro.app.welcomescreen.StaticImageBottomLeft

internal class SubstateSwitchPelvatro4(stateIntro: StateIntro) : SubstateKeyboardAbstract(stateIntro) {
    init {
        tasks = ArrayList()
        preparePressAndCopy(R.drawable.generate_basic, R.drawable.tutorial_pelvatro_panel_reply,
                textToCopy = getString(R.string.tutorial_0_generate_q))
        fillInGenerate(getString(R.string.tut_copied_text), getString(R.string.tutorial_0_generate_q),
                getString(R.string.tut_suggestions), getString(R.string.tutorial_0_generate_a1),
                getString(R.string.tutorial_0_generate_a2))

        switchPelvatroTitle()

        // Strip 0.18 units high along the bottom edge. It sits behind the keyboard image, which is
        // added later.
        tasks.add(Rectangle(0f, stateIntro.ymax, 1f, stateIntro.ymax - 0.18f, -0xe0e0f))
        tasks.add(AnimArrowWithText(0.15f, stateIntro.ymax - 0.22f, getString(R.string.tut_tap_icon), Constants.TUT_START_ID_DELAY, 10000, 1, 255, Constants.TUT_ALPHA_STEP_FAST, 0.06f, 3))
        tasks.add(Progress(0.07f, 0.45f, stateIntro.myBmps[IntroHelper.TUTORIAL_STAR_BLUE], stateIntro.myBmps[IntroHelper.TUTORIAL_STAR_YELLOW], false, true, true, stateIntro.tutorial_from_preferences,
                getString(R.string.tut_skip)))

        // Until imageReady delivers id 5, the screen is drawn without the keyboard image.
        prepareImage(stateIntro.sc.p, R.drawable.keyboard_switch, stateIntro.width, 406f, 5, this)
        // The 0.1 by 0.1 area starts at x 0.13, just left of the arrow at 0.15, near the bottom
        // edge.
        addZeroButton(0.13f, stateIntro.ymax - 0.10f, 0.1f, 0.1f)
        prepareSkipTutorial()
    }

    public override fun anim() {
        // Up to 439 id grows by 2 per frame, after that by 1. For example, 438 becomes 440 and 439
        // becomes 440. Past 500 it wraps to 440.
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

        // A negative clickedId means no click yet. handleSkip runs for every non-negative value,
        // after substate may already have been replaced.
        if (clickedId >= 0) {
            if (clickedId == 0) {
                stateIntro.substate = SubstateSwitchPelvatro5(stateIntro)
            }
            if (clickedId == SubstateAbstract.BACK_ARROW_PRESSED) {
                stateIntro.substate = SubstateReplyProcessingSummary(stateIntro)
            }
            handleSkip("an_tutorial_switch_to_pelvatro_skipped")
        }
    }

    public override fun imageReady(taskId: Int, image: MyBitmap) {
        // The base class handles the image first, and only task id 5 adds it here as a bottom-left
        // image at x 0.1.
        super<SubstateKeyboardAbstract>.imageReady(taskId, image)
        if (taskId == 5) {
            tasks.add(StaticImageBottomLeft(image, 0.1f, stateIntro.ymax))
        }
    }
}
