package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro

/** The welcome tutorial's second page: two stars are to be earned, by trying a reply and switching to the panel. */
class SubstateGetTwoStars(stateIntro: StateIntro) :
    SubstateSimplePage(stateIntro, R.string.tut_learn_functionalites, R.string.tut_suggestions, R.drawable.tutorial_illustration, R.string.tut_level_next) {

    override fun next() {
        stateIntro.substate = SubstateReplyProcessingSummary(stateIntro)
    }
}
