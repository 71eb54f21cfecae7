package com.pelvatro.app

import com.google.firebase.auth.FirebaseUser

/**
 * What a screen hears from the login manager.
 */
interface LoginInterface {
    /** A verification mail went out. */
    fun emailSent() {}

    fun loginError(message: String)

    /** The signed-in user, or null after logging out or deleting the account. */
    fun loggedIn(user: FirebaseUser?)
}
