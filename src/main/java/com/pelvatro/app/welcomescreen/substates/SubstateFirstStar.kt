package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro

/** The welcome tutorial's first star, earned by switching to the panel; then the closing page. */
class SubstateFirstStar(stateIntro: StateIntro) :
    SubstateSimplePage(stateIntro, R.string.tut_terrific, R.string.tut_pelvatro_is_now_enabled, R.drawable.tutorial_illustration, R.string.tut_level_next) {

    override fun next() {
        stateIntro.substate = SubstateStep3OrShortSplashScreen(stateIntro)
    }
}
