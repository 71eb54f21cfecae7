/*
 * Screen with one action that sends the user to edit their active profile, plus the shared back
 * bar and profile name label. The system back key returns to the conversation list, while the
 * on-screen back layout goes to settings instead.
 */
package com.pelvatro.app.states.appdating

import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.states.StateEditProfile
import com.pelvatro.app.states.StateSettingsPrefs
import com.pelvatro.app.states.StateUserProfilePrefs

class StateAppDatingSetProfileDetails(sc: StateContext) : StateAppDatingAbstract(sc) {

    override fun backPressed(): Boolean {
        sc.state = StateAppDatingConversationList(sc)
        return true
    }

    override fun prepareLayout() {
        MyProvider.get(sc.p)
        sc.p!!.setContentView(R.layout.dating_profile_incomplete_layout)
        sc.p!!.registerOnClick(
            arrayOf(
                R.id.backLayout,
                R.id.buttonSetProfileDetails,
                R.id.layoutProfileName
            )
        )
        showBack(getString(R.string.dating), false)
        showProfileName()
    }

    override fun onClick(id: Int) {
        super.onClick(id)
        when (id) {
            R.id.backLayout -> {
                sc.state = StateSettingsPrefs(sc)
            }
            R.id.buttonSetProfileDetails -> {
                // The active profile can be null when none exists, and it is passed on unchanged.
                sc.state = StateEditProfile(sc, viewState.getActiveProfile(sc.p))
            }
            // Tapping the profile name opens the user profile settings, as it does in the
            // conversation list.
            R.id.layoutProfileName -> {
                sc.state = StateUserProfilePrefs(sc)
            }
        }
    }

    init {
        setActiveSettings()
        handleLoginOrPremium(true, true)
    }
}
