/*
 * Short pass-through step that shows the keyboard with an empty panel, the title and the progress
 * bar. It advances on its own to SubstateSwitchPelvatroOk once id exceeds 90, or earlier on a tap,
 * because onDown sets clickedId to 0 wherever the tap lands. A back-arrow value in clickedId
 * returns to step 4, and handleSkip runs whenever clickedId is non-negative.
 */
package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.Progress

internal class SubstateSwitchPelvatro5(stateIntro: StateIntro) : SubstateKeyboardAbstract(stateIntro) {

    init {
        tasks = ArrayList()
        preparePressAndCopy(R.drawable.soft_keyboard, R.drawable.pelvatro_panel_empty,
                textToCopy = getString(R.string.tutorial_0_generate_q))

        tasks.add(Progress(0.07f, 0.45f, stateIntro.myBmps[IntroHelper.TUTORIAL_STAR_BLUE], stateIntro.myBmps[IntroHelper.TUTORIAL_STAR_YELLOW], false, true, false, stateIntro.tutorial_from_preferences,
                getString(R.string.tut_skip)))
        switchPelvatroTitle()
    }

    public override fun anim() {
        id += 1
        // Same stepping as step 4: +2 per frame below 440, then +1, wrapping to 440 after 500.
        if (id <= 439) {
            id += 1
        }

        if (id > 500) {
            id = 440
        }

        for (task in tasks) {
            task.anim(id)
        }

        // Once id is above 90, clickedId is overwritten with 0 every frame, so from then on a
        // back-arrow value is replaced before it is checked.
        if (id > 90) {
            clickedId = 0
        }

        if (clickedId >= 0) {
            if (clickedId == 0) {
                stateIntro.substate = SubstateSwitchPelvatroOk(stateIntro)
            }
            if (clickedId == SubstateAbstract.BACK_ARROW_PRESSED) {
                stateIntro.substate = SubstateSwitchPelvatro4(stateIntro)
            }

            handleSkip("an_tutorial_switch_to_pelvatro_skipped")
        }
    }

    public override fun onDown(x: Float, y: Float) {
        // Any tap counts as going forward.
        clickedId = 0
    }


}
