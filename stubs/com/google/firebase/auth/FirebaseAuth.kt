/*
 * Stand-in for Firebase Authentication, which no registry here serves: the members that the app
 * calls, over a user kept in memory. Nobody is signed in until the app signs someone in; a signed-in
 * user's ID token is made on this device and checked by no server.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        internal set

    private val passwords = HashMap<String, String>()

    /** Signs in an account made here, if the password matches; an empty email or password is refused. */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        if (email.isEmpty() || password.isEmpty()) throw IllegalArgumentException("Given String is empty or null")
        else if (passwords[email] == password) Tasks.forResult(AuthResult(FirebaseUser(email.hashCode().toString(), email).also { currentUser = it }))
        else Tasks.forException(FirebaseAuthException("The email or the password is wrong"))

    /** Makes an account for a new email and signs it in; an empty email or password is refused. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.isEmpty() || password.isEmpty()) throw IllegalArgumentException("Given String is empty or null")
        if (email in passwords) return Tasks.forException(FirebaseAuthException("The email is taken"))
        passwords[email] = password
        return signInWithEmailAndPassword(email, password)
    }

    fun signOut() {
        currentUser = null
    }

    /** Removes the signed-in user and signs out. */
    fun deleteCurrentUser() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()

class FirebaseUser(val uid: String, val email: String?) {
    /** No mail leaves this device: the verification counts as sent. */
    fun sendEmailVerification(): Task<Void?> = Tasks.forResult(null)

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult("local-$uid"))
}

class AuthResult(val user: FirebaseUser?)

class FirebaseAuthException(message: String) : Exception(message)

class GetTokenResult(val token: String?)
