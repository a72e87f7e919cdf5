// Stand-in for Firebase's FirebaseApp and Timestamp: one app per application context, holding its in-memory services.
package com.google.firebase

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Date

class FirebaseApp private constructor(private val context: Context) {
    internal val firestore by lazy { FirebaseFirestore() }
    internal val auth by lazy { FirebaseAuth() }
    internal val remoteConfig by lazy { FirebaseRemoteConfig(context) }

    companion object {
        @Volatile private var instance: FirebaseApp? = null

        // A new application (each Robolectric test has its own) gets a new app with empty services.
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: FirebaseApp(app).also { instance = it }
        }

        fun getInstance(): FirebaseApp = instance
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.")
    }
}

class Timestamp(private val date: Date) : Comparable<Timestamp> {
    fun toDate() = Date(date.time)
    override fun compareTo(other: Timestamp) = date.compareTo(other.date)
    override fun equals(other: Any?) = other is Timestamp && other.date == date
    override fun hashCode() = date.hashCode()
}
