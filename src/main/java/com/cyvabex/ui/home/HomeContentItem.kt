/*
 * Converts movie, series and live-stream records into one home-screen item shape. Each companion
 * factory turns the source's numeric id into a string and sets a fixed type tag. Only the series
 * factory also fills seriesId. No factory sets isFavorite or categoryId, so those keep their
 * defaults.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem

/**
 * Model for content shown on the home screen, built from movies, series or live streams.
 */
data class HomeContentItem(
    val id: String,
    val title: String?,
    val imageUrl: String?,
    val type: String, // "movie", "series" or "live"
    val rating: String? = null,
    val isFavorite: Boolean = false,
    val seriesId: Int? = null,
    val categoryId: String? = null
) {
    companion object {
        /**
         * Takes the cover image, falling back to the stream icon only when the cover is null.
         */
        fun fromVodItem(vodItem: VodItem): HomeContentItem {
            return HomeContentItem(
                id = vodItem.streamId.toString(),
                title = vodItem.name,
                imageUrl = vodItem.cover ?: vodItem.streamIcon,
                type = "movie",
                rating = vodItem.rating
            )
        }
        
        /**
         * The series id is kept twice, as the string id and as the Int seriesId.
         */
        fun fromSeriesItem(seriesItem: SeriesItem): HomeContentItem {
            return HomeContentItem(
                id = seriesItem.seriesId.toString(),
                title = seriesItem.name,
                imageUrl = seriesItem.cover,
                type = "series",
                rating = seriesItem.rating,
                seriesId = seriesItem.seriesId
            )
        }
        
        /**
         * No rating is copied for live streams, so rating stays null.
         */
        fun fromLiveStream(liveStream: LiveStream): HomeContentItem {
            return HomeContentItem(
                id = liveStream.streamId.toString(),
                title = liveStream.name,
                imageUrl = liveStream.streamIcon,
                type = "live"
            )
        }
    }
}
