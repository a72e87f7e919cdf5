/*
 * Room row for one movie, keyed by stream_id; cover, releaseDate and the other fields stay null
 * when a reply lacks them, since both endpoints fill the same class.
 */
package com.cyvabex.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A movie of get_vod_streams, and also the info object of get_vod_info (hence the alternate names).
 */
@Entity(tableName = "vod_items")
data class VodItem(
    @PrimaryKey @SerializedName("stream_id") val streamId: Int = 0,
    val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName(value = "cover", alternate = ["movie_image"]) val cover: String? = null,
    val rating: String? = null,
    val added: String? = null,
    @SerializedName(value = "releaseDate", alternate = ["releasedate", "release_date"]) val releaseDate: String? = null,
    val year: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val duration: String? = null,
    @SerializedName("backdrop_path") val backdropPath: List<String>? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_ids") val categoryIds: List<Int>? = null,
    val type: String? = null
) {
    /**
     * Same merge as SeriesItem: a null categoryId is dropped, category_ids are added as text, then
     * repeats are removed, e.g. "4" with [4, 9] gives ["4", "9"].
     */
    val associatedCategoryIds: List<String>
        get() = (listOfNotNull(categoryId) + categoryIds.orEmpty().map { it.toString() }).distinct()
}
