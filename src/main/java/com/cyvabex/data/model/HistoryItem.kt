package com.cyvabex.data.model

/**
 * Firestore document users_by_device/{deviceId}/history/{id}.
 */
data class HistoryItem(
    val id: String = "",
    val title: String? = null,
    val imageUrl: String? = null,
    val type: String = "",
    val seriesId: Int? = null
)
