/*
 * Stores server login credentials and a Gson-serialized UserInfo in the injected
 * SharedPreferences. saveCredentials writes every field in one edit, and the getters read them
 * back. clearCredentials removes all four keys. hasCredentials requires a non-empty URL, username
 * and password, while isLoggedIn checks only the URL and username.
 */
package com.cyvabex.data.session

import android.content.SharedPreferences
import com.cyvabex.data.model.UserInfo
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SessionManager @Inject constructor(
    private val prefs: SharedPreferences
) {
    private val gson = Gson()

    companion object {
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_USER_INFO = "user_info"
    }

    fun getServerUrl(): String? = prefs.getString(KEY_SERVER_URL, null)
    fun getUsername(): String? = prefs.getString(KEY_USERNAME, null)
    fun getPassword(): String? = prefs.getString(KEY_PASSWORD, null)
    
    fun getUserInfo(): UserInfo? {
        val json = prefs.getString(KEY_USER_INFO, null)
        // Returns null when no UserInfo was saved; otherwise Gson parses the stored JSON.
        return if (json != null) gson.fromJson(json, UserInfo::class.java) else null
    }

    fun saveCredentials(serverUrl: String, username: String, password: String, userInfo: UserInfo? = null) {
        val editor = prefs.edit()
            .putString(KEY_SERVER_URL, serverUrl)
            .putString(KEY_USERNAME, username)
            .putString(KEY_PASSWORD, password)
            
        if (userInfo != null) {
            editor.putString(KEY_USER_INFO, gson.toJson(userInfo))
        } else {
            // A save without UserInfo removes any earlier one, so it cannot outlive the new
            // credentials.
            editor.remove(KEY_USER_INFO)
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    fun hasCredentials(): Boolean {
        return !getServerUrl().isNullOrEmpty() && !getUsername().isNullOrEmpty() && !getPassword().isNullOrEmpty()
    }

    fun clearCredentials() {
        prefs.edit()
            .remove(KEY_SERVER_URL)
            .remove(KEY_USERNAME)
            .remove(KEY_PASSWORD)
            .remove(KEY_USER_INFO)
            .apply()
    }

    fun isLoggedIn(): Boolean {
        return !getServerUrl().isNullOrEmpty() && !getUsername().isNullOrEmpty()
    }
}
