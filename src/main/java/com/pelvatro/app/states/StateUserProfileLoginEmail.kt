/*
 * Sign-in screen for email and password, and the base of the registration screen, which reuses its
 * layout, field reader and sign-in callback. The login button passes the trimmed fields to
 * sc.loginManager with this screen as the callback, and loggedIn then opens the user profile.
 */
package com.pelvatro.app.states

import android.widget.EditText
import com.google.firebase.auth.FirebaseUser
import com.pelvatro.app.R
import com.pelvatro.app.StateContext

/**
 * Sign-in with email and password; once signed in, the user profile opens.
 */
open class StateUserProfileLoginEmail(sc: StateContext) : StateAbstractNotLogged(sc) {

    override fun prepareLayout() {
        sc.p.setContentView(R.layout.layout_login_email)
        sc.p.registerOnClick(arrayOf(R.id.backLayout, R.id.buttonLogin))
    }

    init {
        setActiveUserProfile()
        showBack(sc.getString(R.string.continue_with_email))
        // Only registration uses the second password box, and it makes the box visible again.
        sc.p.setGone(R.id.editTextPassword2)
    }

    protected fun field(id: Int) = sc.p.findViewById<EditText>(id).text.toString().trim()

    override fun onClick(id: Int) {
        super.onClick(id)
        if (id == R.id.buttonLogin) sc.loginManager.signInWithEmail(field(R.id.editTextEmail), field(R.id.editTextPassword), this)
    }

    override fun loggedIn(user: FirebaseUser?) {
        super.loggedIn(user)
        sc.p.openUserProfile()
    }

    override fun backArrowPressed() {
        backPressed()
    }

    override fun backPressed(): Boolean {
        sc.setState(StateUserProfileNotLogged(sc))
        return true
    }
}
