package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro

/** The last page of the basic-functions tutorial: done, back to the Tutorials tab. */
class SubstateWelcomeScreenTutorial1End(stateIntro: StateIntro) :
    SubstateSimplePage(stateIntro, R.string.tut_terrific, R.string.tut_enjoy_with_pelvatro, R.drawable.tutorial_illustration, R.string.tut_finish) {

    override fun next() {
        stateIntro.sc.p.handler?.post { stateIntro.backPressed() }
    }

    override fun back() {
        stateIntro.substate = SubstateWelcomeScreenTutorial1x(stateIntro, 6)
    }
}
