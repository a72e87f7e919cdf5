/*
 * Fills the focused item's preview details from the content repository by numeric id, mapping
 * movie or series info into one DetailedItemInfo; live items clear it, and lookups that fail or
 * return null leave the previous value.
 */
package com.cyvabex.ui.home

import android.util.Log

suspend fun HomeViewModel.loadPreviewDetails(item: HomeContentItem?) {
    if (item == null || item.type == "live") {
        _focusedItemDetails.value = null
        return
    }
    try {
        // A non-numeric id returns quietly, so the earlier details stay shown.
        val id = item.id.toIntOrNull() ?: return
        when (item.type) {
            "movie" -> {
                val details = contentRepository.getVodDetails(id)
                if (details != null) {
                    // Movies take year, else the first four characters of releaseDate; only the
                    // first backdrop is used.
                    _focusedItemDetails.value = DetailedItemInfo(
                        plot = details.plot,
                        backdropUrl = details.backdropPath?.firstOrNull(),
                        year = details.year ?: details.releaseDate?.take(4),
                        duration = details.duration,
                        genre = details.genre,
                        cast = details.cast
                    )
                }
            }
            "series" -> {
                val details = contentRepository.getSeriesDetails(id)
                if (details != null) {
                    val info = details.info
                    // Series details carry no duration, and the year comes only from the release
                    // date.
                    _focusedItemDetails.value = DetailedItemInfo(
                        plot = info.plot,
                        backdropUrl = info.backdropPath?.firstOrNull(),
                        year = info.releaseDate?.take(4),
                        duration = null,
                        genre = info.genre,
                        cast = info.cast
                    )
                }
            }
        }
    } catch (e: Exception) {
        Log.e("HomeViewModel", "Error fetching details for preview: ${e.message}")
    }
}
