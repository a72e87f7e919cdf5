/*
 * Room row and get_series JSON item for one series, keyed by series_id.
 */
package com.cyvabex.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "series_items")
data class SeriesItem(
    @PrimaryKey @SerializedName("series_id") val seriesId: Int = 0,
    val name: String = "",
    val cover: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    @SerializedName(value = "releaseDate", alternate = ["release_date"]) val releaseDate: String? = null,
    val rating: String? = null,
    @SerializedName("last_modified") val lastModified: String? = null,
    @SerializedName("backdrop_path") val backdropPath: List<String>? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_ids") val categoryIds: List<Int>? = null
) {
    /**
     * Unlike LiveStream, categoryId may be null here and listOfNotNull then drops it; e.g. null
     * with category_ids [3, 3] gives ["3"], and "2" with [3] gives ["2", "3"].
     */
    val associatedCategoryIds: List<String>
        get() = (listOfNotNull(categoryId) + categoryIds.orEmpty().map { it.toString() }).distinct()
}
