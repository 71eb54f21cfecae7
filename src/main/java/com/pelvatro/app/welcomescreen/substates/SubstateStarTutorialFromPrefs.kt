package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro

/** The star of the main tutorial when it is started from the settings: done, back to the Tutorials tab. */
class SubstateStarTutorialFromPrefs(stateIntro: StateIntro) :
    SubstateSimplePage(stateIntro, R.string.tut_excellent, R.string.tut_pelvatro_is_now_enabled, R.drawable.tutorial_illustration, R.string.tut_finish) {

    override fun next() {
        stateIntro.sc.p.handler?.post { stateIntro.backPressed() }
    }
}
