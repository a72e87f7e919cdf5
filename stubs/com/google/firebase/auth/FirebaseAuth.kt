// Stand-in for Firebase Auth: anonymous sign-in only, working in memory.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseAuth internal constructor() {
    @Volatile var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        val user = currentUser ?: FirebaseUser(UUID.randomUUID().toString()).also { currentUser = it }
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        fun getInstance() = FirebaseApp.getInstance().auth
    }
}

class FirebaseUser internal constructor(val uid: String) {
    /**
     * Always true in this stub; in Firebase it is false for users who signed in through another
     * provider.
     */
    val isAnonymous = true
}

class AuthResult internal constructor(val user: FirebaseUser)
