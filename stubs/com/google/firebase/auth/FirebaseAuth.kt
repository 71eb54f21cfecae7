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
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult("local-$uid"))
}

class GetTokenResult(val token: String?)
