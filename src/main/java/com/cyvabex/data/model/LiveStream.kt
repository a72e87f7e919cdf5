/*
 * Room row and get_live_streams item for one live channel, keyed by stream_id;
 * associatedCategoryIds turns categoryId "5" with category_ids [5, 7] into ["5", "7"].
 */
package com.cyvabex.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "live_streams")
data class LiveStream(
    @PrimaryKey @SerializedName("stream_id") val streamId: Int = 0,
    val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("stream_type") val streamType: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("category_ids") val categoryIds: List<Int>? = null,
    @SerializedName("epg_channel_id") val epgChannelId: String? = null,
    val num: Int? = null
) {
    /**
     * Room skips this flag, so every instance read from the database starts at false until code
     * sets it.
     */
    @Ignore
    var isFavorite: Boolean = false

    /** categoryId plus every id of category_ids, without repeats. */
    val associatedCategoryIds: List<String>
        get() = (listOf(categoryId) + categoryIds.orEmpty().map { it.toString() }).distinct()
}
