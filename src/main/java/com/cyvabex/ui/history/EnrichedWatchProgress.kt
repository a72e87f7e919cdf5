package com.cyvabex.ui.history

import com.cyvabex.data.model.WatchProgress

/** Wrapper de un WatchProgress con su rating y estado de favorito */
data class EnrichedWatchProgress(
    val watchProgress: WatchProgress,
    val rating: String? = null,
    val isFavorite: Boolean = false,
)
