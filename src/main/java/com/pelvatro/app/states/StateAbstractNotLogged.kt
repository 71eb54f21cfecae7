package com.pelvatro.app.states

import com.pelvatro.app.CustomToast
import com.pelvatro.app.R
import com.pelvatro.app.StateContext

/**
 * Screens shown to a user who is not signed in. When goToVerifyMail is set, a sent verification
 * mail is announced.
 */
abstract class StateAbstractNotLogged(sc: StateContext) : StateAbstractPrefs(sc) {
    private var goToVerifyMail = false

    fun setGoToVerifyMail(b: Boolean) {
        goToVerifyMail = b
    }

    override fun emailSent() {
        if (goToVerifyMail) {
            CustomToast(sc.p).showToast(R.string.verification_mail_sent)
        }
    }
}
