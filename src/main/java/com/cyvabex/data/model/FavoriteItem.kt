package com.cyvabex.data.model

/**
 * Firestore document users_by_device/{deviceId}/favorites/{mediaId}; addedAt orders the eviction
 * of the oldest favourite.
 */
data class FavoriteItem(
    val mediaId: String = "",
    val mediaName: String = "",
    val type: String = "",
    val addedAt: Long = System.currentTimeMillis()
)
