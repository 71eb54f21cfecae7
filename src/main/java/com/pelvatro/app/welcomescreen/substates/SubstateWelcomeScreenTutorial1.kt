/*
 * The opening page of the basic-functions tutorial; its button leads to the numbered steps.
 */
package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro

/** The first page of the basic-functions tutorial. */
class SubstateWelcomeScreenTutorial1(stateIntro: StateIntro) :
    SubstateSimplePage(stateIntro, R.string.tutorial1_title, R.string.tutorial1_subtitle, R.drawable.tutorial_illustration, R.string.tutorial_lets_start) {

    override fun next() {
        // Steps count from 0; the end page returns to step 6.
        stateIntro.substate = SubstateWelcomeScreenTutorial1x(stateIntro, 0)
    }
}
