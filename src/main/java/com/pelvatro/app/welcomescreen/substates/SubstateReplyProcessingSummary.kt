package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro

/** The welcome tutorial's page on replies and processing: copy a message, the panel offers answers. */
class SubstateReplyProcessingSummary(stateIntro: StateIntro) :
    SubstateSimplePage(stateIntro, R.string.tut_suggestions, R.string.tut_copied_text, R.drawable.tutorial_illustration2, R.string.tut_level_next) {

    override fun next() {
        stateIntro.substate = SubstateSwitchPelvatro4(stateIntro)
    }

    override fun back() {
        stateIntro.substate = SubstateGetTwoStars(stateIntro)
    }
}
