/*
 * Decides whether a category counts as adult content, and keeps a master-unlock flag and a PIN in
 * the injected SharedPreferences, where validatePin checks the value that changePin stores.
 */
package com.cyvabex.security

import android.content.SharedPreferences
import com.cyvabex.data.model.Category
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ParentalControlManager @Inject constructor(
    private val prefs: SharedPreferences
) {
    fun isAdultContent(category: Category): Boolean {
        // Explicit adult flag first, then keyword match on the category name
        if (category.isAdult == 1) return true
        
        val adultKeywords = listOf("xxx", "adult", "porn", "18+", "nsfw", "hustler", "playboy")
        // Substring match, so a name like "Adults Only" also matches "adult".
        return adultKeywords.any { category.categoryName.contains(it, ignoreCase = true) }
    }

    fun setMasterUnlocked(unlocked: Boolean) {
        // Saved asynchronously by apply; isMasterUnlocked reads the same key and returns false
        // until it is set.
        prefs.edit().putBoolean("is_master_unlocked", unlocked).apply()
    }

    fun isMasterUnlocked(): Boolean {
        return prefs.getBoolean("is_master_unlocked", false)
    }

    fun validatePin(input: String): Boolean {
        val storedPin = prefs.getString("pin", "0000")
        return input == storedPin
    }

    fun changePin(newPin: String) {
        prefs.edit().putString("pin", newPin).apply()
    }
}
