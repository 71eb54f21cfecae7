/*
 * Shows the sign-in entry screen, offering email login, Google sign-in, registration, and links to
 * the privacy policy and terms of use. setGoToVerifyMail(false) is called in init and at both ends
 * of prepareLayout, so the flag ends up false whichever of these runs last. The account row
 * appears only when the provider reports premium, and it opens the account screen in its
 * from-not-logged mode. Back finishes the activity.
 */
package com.pelvatro.app.states

import android.view.View
import com.pelvatro.Constants
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext

class StateUserProfileNotLogged(sc: StateContext) : StateAbstractNotLogged(sc) {

    init {
        setActiveUserProfile()
        super.setGoToVerifyMail(false)
    }

    override fun backPressed(): Boolean {
        sc.p.finish()
        return true
    }

    override fun prepareLayout() {
        super.setGoToVerifyMail(false)
        sc.p.setContentView(R.layout.layout_userprofile_not_logged)
        sc.p.registerOnClick(arrayOf(R.id.registerNowButton, R.id.continueWithGoogleLayout, R.id.textViewPrivacyPolicy, R.id.textViewTermOfUse, R.id.continueWithEmailLayout, R.id.accountLayout))
        // These strings go through the HTML setter, so their markup is rendered rather than shown
        // as plain text.
        sc.p.setTextOnTextViewHTML(R.id.textViewLoggedInUsers, sc.p.getString(R.string.logged_in_users_get_access_to))
        sc.p.setTextOnTextViewHTML(R.id.textViewTermOfUse, sc.p.getString(R.string.by_continuing_you_agree_to_our_u_terms_of_use_u))
        sc.p.setTextOnTextViewHTML(R.id.textViewPrivacyPolicy, sc.p.getString(R.string.please_read_our_u_privacy_policy_u))
        if (MyProvider.get(sc.p).isPremium) {
            sc.p.setVisibility(R.id.accountLayout, View.VISIBLE)
        } else {
            sc.p.setVisibility(R.id.accountLayout, View.GONE)
        }
        super.setGoToVerifyMail(false)
    }

    override fun onClick(id: Int){
        super.onClick(id)
        when(id) {
            R.id.continueWithEmailLayout -> {
                sc.setState(StateUserProfileLoginEmail(sc))
            }
            R.id.continueWithGoogleLayout -> {
                // This screen is passed as the sign-in callback target.
                sc.loginManager.signInWithGoogle(sc.p, this)
            }
            R.id.registerNowButton -> {
                sc.setState(StateUserProfileRegister(sc))
            }
            R.id.textViewPrivacyPolicy -> {
                openWebPageInNewTask(sc.p, Constants.URL_PRIVACY_POLICY)
            }
            R.id.textViewTermOfUse -> {
                openWebPageInNewTask(sc.p, Constants.URL_TERM_OF_USE)
            }
            R.id.accountLayout -> {
                // Passing true makes the account screen show the subscriptions subtitle.
                sc.setState(StateUserProfileAccount(sc, true))
            }
        }
    }
}
