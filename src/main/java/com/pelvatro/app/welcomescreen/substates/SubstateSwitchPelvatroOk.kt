/*
 * Confirmation screen: background, stars, a tick, a white rounded panel and the progress bar. Once
 * id reaches 140, nextState tracks a completion event and moves to the star tutorial. It picks the
 * preferences variant when stateIntro.tutorial_from_preferences is true and SubstateFirstStar
 * otherwise. onDown is empty, so taps do nothing here.
 */
package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.Constants
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.Progress
import com.pelvatro.app.welcomescreen.RoundRectangle
import com.pelvatro.app.welcomescreen.StaticCenterScale
import com.pelvatro.app.welcomescreen.StaticImageTopLeft
import com.pelvatro.app.welcomescreen.Tick

internal class SubstateSwitchPelvatroOk(stateIntro: StateIntro) : SubstateKeyboardAbstract(stateIntro) {

    init {
        tasks = ArrayList()
        tasks.add(StaticImageTopLeft(stateIntro.myBmps[IntroHelper.BACKGROUND_1], 0f, 0f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR], 0.35f, 0.24f, 1.4f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR], 0.7f, 0.55f, 1.8f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR_YELLOW], 0.4f, 0.4f, 1.4f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR_YELLOW], 0.23f, 0.7f, 1.4f))
        tasks.add(StaticCenterScale(stateIntro.myBmps[IntroHelper.STAR_YELLOW], 0.8f, 1.2f, 1.4f))

        tasks.add(Tick(0.5f, 0.8f, 0.25f))
        addStars()

        // White panel from y 1.5 down to 3.05, wider than the tick area, covering the lower part
        // of the screen.
        tasks.add(RoundRectangle(0f, 1.5f, 1f, 3.05f, 0.1f, 0, 10000, 255, 255, Constants.TUT_ALPHA_STEP, -0x1))


        tasks.add(Progress(0.07f, 0.45f, stateIntro.myBmps[IntroHelper.TUTORIAL_STAR_BLUE], stateIntro.myBmps[IntroHelper.TUTORIAL_STAR_YELLOW], false, true, false, stateIntro.tutorial_from_preferences,
                getString(R.string.tut_skip)))
    }

    public override fun anim() {
        inIdFast()

        for (task in tasks) {
            task.anim(id)
        }

        // nextState replaces substate, but the rest of this call still runs afterwards.
        if (id >= 140) {
            nextState()
        }

        // Checked after nextState, so in the same frame a back-arrow press overrides the forward
        // move.
        if (clickedId == SubstateAbstract.BACK_ARROW_PRESSED) {
            stateIntro.substate = SubstateSwitchPelvatro4(stateIntro)
        }

        // Called every frame, unconditionally, unlike the other steps, which call it only after a
        // click.
        handleSkip("an_tutorial_switch_to_pelvatro_skipped")
    }

    private fun nextState() {
        // The event is sent each time nextState runs, which can be more than once if anim is
        // called again on this object.
        MyProvider.get(stateIntro.sc.p).eventsTracker.trackCustom("an_tutorial_switch_to_accomplished")
        stateIntro.substate = if (stateIntro.tutorial_from_preferences) SubstateStarTutorialFromPrefs(stateIntro) else SubstateFirstStar(stateIntro)
    }

    public override fun onDown(x: Float, y: Float) {

    }

}
