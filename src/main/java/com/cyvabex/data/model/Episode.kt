/*
 * An episode in a SeriesInfoResponse season list; fields absent from the JSON stay null.
 */
package com.cyvabex.data.model

import com.google.gson.annotations.SerializedName

data class Episode(
    val id: String? = null,
    val title: String? = null,
    @SerializedName("episode_num") val episodeNum: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null
)
