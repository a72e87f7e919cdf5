/*
 * Retrofit interface for the panel's player_api.php. Each data request is a GET with username and
 * password as query parameters, and every call except authenticate and pingUrl adds an action
 * parameter whose default names the endpoint. Each method returns the raw Response, so callers
 * must check the status and a possibly null body themselves.
 */
package com.cyvabex.data.network

import com.cyvabex.data.model.AuthResponse
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesInfoResponse
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodInfoResponse
import com.cyvabex.data.model.VodItem
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Every call takes the full "<server>/player_api.php" URL, since the server comes from Remote Config
 * and can change between calls.
 */
interface ApiService {

    /**
     * Sends no action parameter, so the reply is the login body parsed as AuthResponse.
     */
    @GET
    suspend fun authenticate(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<AuthResponse>

    /**
     * The three category calls share one shape; only the action default differs, so passing action
     * explicitly would fetch another list under the same parsing.
     */
    @GET
    suspend fun getLiveCategories(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_categories"
    ): Response<List<Category>>

    /**
     * The whole channel list is parsed into memory in one response.
     */
    @GET
    suspend fun getLiveStreams(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_streams"
    ): Response<List<LiveStream>>

    @GET
    suspend fun getVodCategories(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_categories"
    ): Response<List<Category>>

    @GET
    suspend fun getVodStreams(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_streams"
    ): Response<List<VodItem>>

    @GET
    suspend fun getSeriesCategories(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series_categories"
    ): Response<List<Category>>

    @GET
    suspend fun getSeries(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series"
    ): Response<List<SeriesItem>>

    /**
     * Query parameters follow parameter order, so id 42 yields
     * ...?username=u&password=p&action=get_vod_info&vod_id=42.
     */
    @GET
    suspend fun getVodInfo(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_info",
        @Query("vod_id") vodId: Int
    ): Response<VodInfoResponse>

    /**
     * Because action has a default and comes before seriesId, callers must name seriesId to keep
     * the default action.
     */
    @GET
    suspend fun getSeriesInfo(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series_info",
        @Query("series_id") seriesId: Int
    ): Response<SeriesInfoResponse>

    /** Reachability of a stream URL; only the status counts. */
    @HEAD
    suspend fun pingUrl(@Url url: String): Response<Void>
}
