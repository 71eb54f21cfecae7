package com.pelvatro.app.states

import com.pelvatro.app.R
import com.pelvatro.app.StateContext

/**
 * Registration with email and a password typed twice; the verification mail is announced and the
 * new account is signed in.
 */
class StateUserProfileRegister(sc: StateContext) : StateUserProfileLoginEmail(sc) {

    init {
        showBack(sc.getString(R.string.register_now))
        sc.p.setVisible(R.id.editTextPassword2)
        sc.p.setTextOnTextView(R.id.buttonLogin, R.string.register_now)
        setGoToVerifyMail(true)
    }

    override fun onClick(id: Int) {
        if (id != R.id.buttonLogin) return super.onClick(id)
        if (field(R.id.editTextPassword) != field(R.id.editTextPassword2)) loginError(sc.getString(R.string.passwords_differ))
        else sc.loginManager.register(field(R.id.editTextEmail), field(R.id.editTextPassword), this)
    }
}
