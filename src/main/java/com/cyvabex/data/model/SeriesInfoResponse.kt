/*
 * Gson targets for a get_series_info reply; info defaults to an empty SeriesInfo, so it is not
 * null when the JSON omits it.
 */
package com.cyvabex.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body of get_series_info; episodes maps a season number to its episodes.
 */
data class SeriesInfoResponse(
    val info: SeriesInfo = SeriesInfo(),
    val episodes: Map<String, List<Episode>>? = null
)

/**
 * Series details block; releaseDate is read from either "releaseDate" or "release_date".
 */
data class SeriesInfo(
    val name: String? = null,
    val cover: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val genre: String? = null,
    @SerializedName(value = "releaseDate", alternate = ["release_date"]) val releaseDate: String? = null,
    @SerializedName("backdrop_path") val backdropPath: List<String>? = null
)
