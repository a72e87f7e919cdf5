package com.cyvabex.data.model

/**
 * Firestore document users_by_device/{deviceId}/watch_progress/{contentId}; contentId is
 * "movie_<id>", "series_<id>", "live_<id>" or "exclusive_<index>", type "MOVIE", "SERIES" or "LIVE".
 */
data class WatchProgress(
    val contentId: String = "",
    val type: String = "",
    val title: String = "",
    val imageUrl: String? = null,
    val episodeId: String? = null,
    val episodeNumber: Int? = null,
    val seasonNumber: Int? = null,
    val episodeTitle: String? = null,
    val position: Long = 0,
    val duration: Long = 0,
    val lastWatched: Long = 0
)
