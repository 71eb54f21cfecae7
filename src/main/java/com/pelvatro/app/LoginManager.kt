package com.pelvatro.app

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth

/**
 * Signing in and out over Firebase Authentication. Google sign-in is not offered on this device
 * (no Google account service here): asking for it reports an error.
 */
class LoginManager {

    val isUserLogged: Boolean
        get() = FirebaseAuth.getInstance().currentUser != null

    @JvmName("userLogged")
    fun isUserLogged(): Boolean = isUserLogged

    fun logout(listener: LoginInterface) {
        FirebaseAuth.getInstance().signOut()
        listener.loggedIn(null)
    }

    /** Deletes the account on the backend, then the signed-in user. */
    fun deleteAccount(activity: Activity, listener: LoginInterface) {
        MyProvider.get(activity).tagsRepository.deleteAccount()
        FirebaseAuth.getInstance().deleteCurrentUser()
        listener.loggedIn(null)
    }

    /**
     * An empty email or password is refused at once (IllegalArgumentException): the listener hears
     * the error, as it does for a failed sign-in.
     */
    fun signInWithEmail(email: String, password: String, listener: LoginInterface) {
        try {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnSuccessListener { listener.loggedIn(it.user) }
                .addOnFailureListener { listener.loginError(it.message ?: "") }
        } catch (e: IllegalArgumentException) {
            listener.loginError(e.message ?: "")
        }
    }

    /** Makes the account, sends its verification mail and signs it in. */
    fun register(email: String, password: String, listener: LoginInterface) {
        try {
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                .addOnSuccessListener { result ->
                    result.user?.sendEmailVerification()?.addOnSuccessListener { listener.emailSent() }
                    listener.loggedIn(result.user)
                }
                .addOnFailureListener { listener.loginError(it.message ?: "") }
        } catch (e: IllegalArgumentException) {
            listener.loginError(e.message ?: "")
        }
    }

    fun signInWithGoogle(activity: Activity, listener: LoginInterface) {
        listener.loginError("Google sign-in is not available")
    }
}
