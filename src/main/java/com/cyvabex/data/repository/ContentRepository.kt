/*
 * Serves the catalogue of live streams, movies, series and categories, keeps per-device favorites
 * in Firestore, and syncs the catalogue from the panel's player_api.php endpoint. Most reads go
 * through an in-memory cache that ensureCachePrimed fills from Room on first use. Categories then
 * pass through hidden-category and parental filters. The sync flow writes each content kind to
 * Room in one transaction, copies it into the cache, and reloads the cache from Room after
 * pruning. Detail lookups merge local rows with panel responses and write changed backdrops back
 * to Room. Playback URLs are built from the session's server URL, username and password.
 */
package com.cyvabex.data.repository

import android.util.Log
import androidx.room.withTransaction
import com.cyvabex.data.cache.InMemoryCache
import com.cyvabex.data.local.AppDatabase
import com.cyvabex.data.local.CategoryDao
import com.cyvabex.data.local.LiveStreamDao
import com.cyvabex.data.local.SeriesItemDao
import com.cyvabex.data.local.VodItemDao
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.ContentType
import com.cyvabex.data.model.Episode
import com.cyvabex.data.model.FavoriteItem
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesInfo
import com.cyvabex.data.model.SeriesInfoResponse
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodInfoResponse
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.network.ApiService
import com.cyvabex.data.session.SessionManager
import com.cyvabex.security.ParentalControlManager
import com.cyvabex.ui.home.LoadingStatus
import com.cyvabex.ui.home.SyncStage
import com.google.firebase.firestore.AggregateSource
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The DAOs are internal, so other code in the module can reach Room directly; those calls neither
 * read nor update inMemoryCache.
 */
@Singleton
class ContentRepository @Inject constructor(
    private val deviceIdProvider: DeviceIdProvider,
    private val db: AppDatabase,
    private val apiService: ApiService,
    private val sessionManager: SessionManager,
    internal val liveStreamDao: LiveStreamDao,
    internal val vodItemDao: VodItemDao,
    internal val categoryDao: CategoryDao,
    internal val seriesItemDao: SeriesItemDao,
    private val firestore: FirebaseFirestore,
    private val categoryPreferencesRepository: CategoryPreferencesRepository,
    private val parentalControlManager: ParentalControlManager,
    private val configRepository: ConfigRepository,
    private val inMemoryCache: InMemoryCache
) {
    companion object {
        private const val TAG = "ContentRepository"
    }

    /**
     * Read from the provider on every access rather than stored, so each favorites call uses
     * whatever id the provider returns at that moment.
     */
    private val deviceId: String
        get() = deviceIdProvider.getDeviceId()


    /**
     * Favorites live at users_by_device/{deviceId}/favorites with one document per media id, so a
     * media id appears at most once per device.
     */
    private fun favoritesCollection(): CollectionReference {
        return firestore.collection("users_by_device")
            .document(deviceId)
            .collection("favorites")
    }

    /**
     * Deletes the document if it exists, otherwise adds it. Before adding, at most one document
     * (the oldest) is removed when the count has reached the limit. Example: with a limit of 50
     * and 50 stored favorites, the oldest is deleted and the new one is written, so the count
     * stays at 50. Failures from any await propagate to the caller.
     */
    suspend fun toggleFavorite(mediaId: String, mediaName: String, type: String) {
        val collection = favoritesCollection()
        val docRef = collection.document(mediaId)
        val docSnapshot = docRef.get().await()
        if (docSnapshot.exists()) {
            docRef.delete().await()
        } else {
            // Check limit before adding
            val limit = configRepository.getFavoritesLimit()
            // The count is computed by the server rather than taken from the local snapshot cache,
            // so adding a favorite needs a network round trip.
            val countSnapshot = collection.count().get(AggregateSource.SERVER).await()
            val currentCount = countSnapshot.count

            if (currentCount >= limit) {
                // Get oldest item and remove it
                val oldestQuery = collection.orderBy("addedAt", Query.Direction.ASCENDING).limit(1).get().await()
                if (!oldestQuery.isEmpty) {
                    oldestQuery.documents.first().reference.delete().await()
                }
            }

            // The media id is the document key, so a later toggle for the same id finds this
            // document and deletes it.
            docRef.set(FavoriteItem(mediaId, mediaName, type)).await()
        }
    }

    /**
     * Emits a new list on every change to the matching documents. Unlike the one-shot variant,
     * nothing here catches a listener error, so an error ends the flow with that exception.
     */
    fun getFavoritesByType(type: String): Flow<List<FavoriteItem>> {
        return favoritesCollection()
            .whereEqualTo("type", type)
            .snapshots()
            .map { snapshot -> snapshot.toObjects(FavoriteItem::class.java) }
    }

    /**
     * Any exception yields an empty list, so a caller cannot tell "no favorites" apart from a
     * failed read.
     */
    suspend fun getFavoritesByTypeOneShot(type: String): List<FavoriteItem> {
        return try {
            val snapshot = favoritesCollection()
                .whereEqualTo("type", type)
                .get()
                .await()
            snapshot.toObjects(FavoriteItem::class.java)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * exists() is false for a missing document, so the flow switches between true and false as
     * toggleFavorite writes or deletes the document.
     */
    fun isFavorite(mediaId: String): Flow<Boolean> {
        return favoritesCollection().document(mediaId)
            .snapshots()
            .map { it.exists() }
    }

    /**
     * Resolves each stored id through getLiveStream, which tries the cache and then Room. Ids that
     * neither knows are dropped by mapNotNull, and the order follows the query result. Query
     * failures are not caught here.
     */
    suspend fun getFavoriteLiveStreams(): List<LiveStream> {
        val snap = favoritesCollection()
            .whereEqualTo("type", "live")
            .get()
            .await()

        val ids = snap.toObjects(FavoriteItem::class.java).map { it.mediaId }

        return ids.mapNotNull { getLiveStream(it) }
    }

    /**
     * Loads all four Room tables into memory on first use; afterwards the isPrimed check returns
     * immediately. Most read methods below call this first.
     */
    private suspend fun ensureCachePrimed() {
        if (inMemoryCache.isPrimed()) return

        inMemoryCache.saveCategories(categoryDao.getAll())
        inMemoryCache.saveLiveStreams(liveStreamDao.getAll())
        inMemoryCache.saveVodItems(vodItemDao.getAll())
        inMemoryCache.saveSeriesItems(seriesItemDao.getAll())
    }

    suspend fun getCategories(type: String): List<Category> {
        ensureCachePrimed()

        // If the cache holds no categories of this type, the Room query for that type is used
        // instead.
        val allCategories = inMemoryCache.getCategories(type).ifEmpty {
            categoryDao.getCategoriesByTypeSync(type)
        }
        
        val hiddenIds = categoryPreferencesRepository.getHiddenCategoryIds()
        val isMaster = parentalControlManager.isMasterUnlocked()
        
        // Adult categories are kept only when the master lock is open and the user has not hidden
        // them; other categories are kept unless hidden. Example: an unhidden adult category with
        // the master locked is dropped, and a hidden non-adult category is dropped too.
        return allCategories.filter { category ->
            val isAdult = parentalControlManager.isAdultContent(category)
            val isExplicitlyHidden = hiddenIds.contains(category.categoryId)
            
            if (isAdult) {
                isMaster && !isExplicitlyHidden
            } else {
                !isExplicitlyHidden
            }
        }
    }

    /**
     * The enum constant's name is lowercased, so it must match the type strings written by the
     * sync methods ("live", "movie", "series").
     */
    suspend fun getCategories(type: ContentType): List<Category> = getCategories(type.name.lowercase())

    suspend fun getMovieCategories(): List<Category> = getCategories("movie")

    suspend fun getSeriesCategories(): List<Category> = getCategories("series")

    /**
     * True once categories are loaded: the home rows then show every group, not only the mirror
     * ones.
     */
    suspend fun getAndSetCheckGroupsFirst(): Boolean {
        // The result is whatever the cache reports after priming.
        ensureCachePrimed()
        return inMemoryCache.isPrimed()
    }

    /**
     * The visible categories of a menu as home row groups, in category order; a group whose name
     * contains "MIRROR" is a mirror group.
     */
    suspend fun getLiveStreamsWithCategory(menuType: String): List<LiveStreamGroup> =
        getCategories(menuType).map {
            // An empty category name becomes a null group name. The mirror flag is
            // case-insensitive, so "Sports Mirror" counts as a mirror group.
            LiveStreamGroup(it.categoryName.ifEmpty { null }, it.categoryId, it.categoryName.contains("MIRROR", ignoreCase = true))
        }

    // The rows read the catalogue loaded from Room, where an item is filed under each of its categories.
    suspend fun getChannelsFromDb(categoryId: String): List<LiveStream> = getLiveStreams(categoryId)

    /**
     * Served from the memory cache after priming, despite the name.
     */
    suspend fun getVodStreamsFromDb(categoryId: String): List<VodItem> = getVodItems(categoryId)

    suspend fun getSeriesItemsFromDb(categoryId: String): List<SeriesItem> = getSeriesItems(categoryId)

    /**
     * Reads Room directly, without priming the cache and without the hidden and parental filters
     * that getCategories applies.
     */
    suspend fun getAllCategoriesForType(type: String): List<Category> {
        return categoryDao.getCategoriesByTypeSync(type)
    }

    suspend fun getLiveStreams(categoryId: String): List<LiveStream> {
        ensureCachePrimed()
        return inMemoryCache.getLiveStreams(categoryId)
    }

    suspend fun getAllLiveStreams(): List<LiveStream> {
        ensureCachePrimed()
        return inMemoryCache.getAllLiveStreams()
    }

    suspend fun getLiveStreams(): List<LiveStream> = getAllLiveStreams()

    /**
     * Tries the cache first and falls back to Room by numeric id.
     */
    suspend fun getLiveStream(streamId: String): LiveStream? {
        ensureCachePrimed()

        inMemoryCache.getLiveStream(streamId)?.let { return it }

        // A non-numeric id is looked up in Room as -1.
        val id = streamId.toIntOrNull() ?: -1
        return liveStreamDao.getStreamById(id)
    }

    suspend fun getVodItems(categoryId: String): List<VodItem> {
        ensureCachePrimed()
        return inMemoryCache.getVodItems(categoryId)
    }

    /**
     * Tries the cache first and falls back to Room.
     */
    suspend fun getVodItem(vodId: Int): VodItem? {
        ensureCachePrimed()

        inMemoryCache.getVodItem(vodId)?.let { return it }

        return vodItemDao.getItemById(vodId)
    }

    suspend fun getAllVodItems(): List<VodItem> {
        ensureCachePrimed()
        return inMemoryCache.getAllVodItems()
    }

    suspend fun getSeriesItems(categoryId: String): List<SeriesItem> {
        ensureCachePrimed()
        return inMemoryCache.getSeriesItems(categoryId)
    }

    /**
     * Reads Room only, without priming the cache, so it sees backdrops that getSeriesDetails has
     * written to the series table.
     */
    suspend fun getSeriesItem(seriesId: Int): SeriesItem? {
        return seriesItemDao.getSeriesById(seriesId)
    }

    suspend fun getAllSeriesItems(): List<SeriesItem> {
        ensureCachePrimed()
        return inMemoryCache.getAllSeriesItems()
    }

    /**
     * Checks the Room category table, not the memory cache; the result is true once any category
     * row exists.
     */
    suspend fun isCachePrimed(): Boolean {
        return categoryDao.getAll().isNotEmpty()
    }

    /**
     * clearAllTables empties every Room table, including all content kinds. The memory cache is
     * cleared after the transaction so it cannot be re-primed with the old rows.
     */
    suspend fun clearCache() {
        db.withTransaction {
            // Clear Local Room Cache
            db.clearAllTables()
        }
        inMemoryCache.clear()
    }

    /**
     * Returns null before any request when a session value is missing. A thrown exception also
     * gives null, as does a non-2xx response, whose body() is null.
     */
    private suspend fun fetchVodDetailsFromApi(vodId: Int): VodInfoResponse? {
        val baseUrl = sessionManager.getServerUrl() ?: return null
        val username = sessionManager.getUsername() ?: return null
        val password = sessionManager.getPassword() ?: return null

        val fullBase = "$baseUrl/player_api.php"

        return try {
            apiService.getVodInfo(fullBase, username, password, vodId = vodId).body()
        } catch (_: Exception) { null }
    }

    /**
     * Each field takes the panel value when it is non-null and otherwise keeps the local one.
     * Example: local plot "A" with panel plot null keeps "A", and panel plot "B" gives "B". When
     * only the panel knows the id, its info is returned as is.
     */
    suspend fun getVodDetails(vodId: Int): VodItem? {
        // Load the local item and the API details; API fields win when present
        val localItem = getVodItem(vodId)
        val apiResponse = fetchVodDetailsFromApi(vodId)
        val apiInfo = apiResponse?.info

        if (localItem == null && apiInfo == null) return null

        if (localItem == null) return apiInfo

        val combinedItem = localItem.copy(
            plot = apiInfo?.plot ?: localItem.plot,
            backdropPath = apiInfo?.backdropPath ?: localItem.backdropPath,
            cover = apiInfo?.cover ?: localItem.cover,
            director = apiInfo?.director ?: localItem.director,
            cast = apiInfo?.cast ?: localItem.cast,
            genre = apiInfo?.genre ?: localItem.genre,
            duration = apiInfo?.duration ?: localItem.duration,
            releaseDate = apiInfo?.releaseDate ?: localItem.releaseDate
        )

        // Persist the merged item when its backdrop changed
        if (combinedItem.backdropPath != localItem.backdropPath) {
            // The write is triggered only by a backdrop difference, so other fields merged from
            // the panel are not stored unless the backdrop also changed.
            vodItemDao.update(combinedItem)
        }

        return combinedItem
    }

    /**
     * Name and backdrop of a movie ("movie") or a series (any other type); a failure when neither
     * Room nor the panel knows the id.
     */
    suspend fun getMovieInfoWithError(id: Int, type: String): Result<MediaInfo> = runCatching {
        // A movie keeps its added value; a series leaves added null. error() throws inside
        // runCatching, so an unknown id becomes a failed Result rather than an exception.
        if (type == "movie") {
            val vod = getVodDetails(id) ?: error("Película $id no encontrada")
            MediaInfo(SeriesInfo(name = vod.name, backdropPath = vod.backdropPath), vod.added)
        } else {
            MediaInfo(getSeriesDetails(id)?.info ?: error("Serie $id no encontrada"))
        }
    }

    suspend fun getSeriesDetails(seriesId: Int): SeriesInfoResponse? {
        val baseUrl = sessionManager.getServerUrl() ?: return null
        val username = sessionManager.getUsername() ?: return null
        val password = sessionManager.getPassword() ?: return null

        val fullBase = "$baseUrl/player_api.php"

        // A failed request returns null before anything is written to Room.
        val response = try {
            apiService.getSeriesInfo(fullBase, username, password, seriesId = seriesId).body()
        } catch (_: Exception) { return null }

        // Store the fetched backdrop path on the local series item
        val backdrop = response?.info?.backdropPath ?: return response
        val local = seriesItemDao.getSeriesById(seriesId)
        // Updates only an existing local row whose backdrop differs, so repeated calls with the
        // same backdrop do not write.
        if (local != null && local.backdropPath != backdrop) {
            seriesItemDao.update(local.copy(backdropPath = backdrop))
        }

        return response
    }

    /**
     * Builds {base}/live/{user}/{pass}/{id} with the preferred extension first. A stored format of
     * "m3u8" gives [.m3u8, .ts]; any other value gives [.ts, .m3u8]. Example: id 42 with no
     * preference gives ".../42.ts" and then ".../42.m3u8". Any missing id or session value gives
     * an empty list.
     */
    fun buildLiveUrlWithFallbacks(streamId: String?): List<String> {
        val id = streamId ?: return emptyList()

        val baseUrl = sessionManager.getServerUrl() ?: return emptyList()
        val username = sessionManager.getUsername() ?: return emptyList()
        val password = sessionManager.getPassword() ?: return emptyList()

        val baseLiveUrl =
            "$baseUrl/live/$username/$password/$id"

        val urls = when(categoryPreferencesRepository.getLiveStreamFormat()) {
            "m3u8" -> listOf("$baseLiveUrl.m3u8", "$baseLiveUrl.ts")
            else -> listOf("$baseLiveUrl.ts", "$baseLiveUrl.m3u8")
        }
        // Logs only the count and stream id, not the URL with its credentials.
        Log.d(TAG, "buildLiveUrlWithFallbacks: ${urls.size} urls for stream $id")
        return urls
    }

    fun buildFullVodUrl(vodItem: VodItem?): String? {
        val vodDto = vodItem ?: return null
        val baseUrl = sessionManager.getServerUrl() ?: return null
        val username = sessionManager.getUsername() ?: return null
        val password = sessionManager.getPassword() ?: return null

        val id = vodDto.streamId
        // A null or blank extension falls back to mp4; for example, " " gives "{id}.mp4".
        val ext = vodDto.containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"

        val url = "$baseUrl/movie/$username/$password/${id}.$ext"
        Log.d(TAG, "buildFullVodUrl: stream ${id}.$ext")
        return url
    }

    fun buildFullSeriesUrl(episode: Episode): String? {
        val baseUrl = sessionManager.getServerUrl() ?: return null
        val username = sessionManager.getUsername() ?: return null
        val password = sessionManager.getPassword() ?: return null

        // An episode without an id yields no URL.
        val id = episode.id ?: return null
        val ext = episode.containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"

        val url = "$baseUrl/series/$username/$password/${id}.$ext"
        Log.d(TAG, "buildFullSeriesUrl: episode ${id}.$ext")
        return url
    }

    /**
     * Main entry point for synchronizing all content.
     */
    fun syncAllContent(performPruning: Boolean = true): Flow<LoadingStatus> = flow {
        // Progress steps are fixed at quarters. Each sync step catches and logs its own errors or
        // returns early without a session, so all four statuses are emitted even when every step
        // fails.
        emit(LoadingStatus(SyncStage.LIVE, 0.25f))
        syncLiveContent(performPruning)

        emit(LoadingStatus(SyncStage.MOVIES, 0.50f))
        syncMovieContent(performPruning)

        emit(LoadingStatus(SyncStage.SERIES, 0.75f))
        syncSeriesContent(performPruning)

        // Pruning removes rows from Room only, so the memory cache is loaded again from Room.
        if (performPruning) {
            inMemoryCache.clear()
            ensureCachePrimed()
        }

        emit(LoadingStatus(SyncStage.FINISHING, 1.0f))
    }

    /**
     * Fetches categories and streams, tags the categories as "live", and writes both to Room in
     * one transaction so inserts and pruning commit or roll back together. The cache is updated
     * only after the commit.
     */
    private suspend fun syncLiveContent(performPruning: Boolean = true) {
        val baseUrl = sessionManager.getServerUrl() ?: return
        val username = sessionManager.getUsername() ?: return
        val password = sessionManager.getPassword() ?: return

        try {
            val api = buildString {
                append(baseUrl)
                append("/player_api.php")
            }
            val categories = apiService.getLiveCategories(
                api,
                username,
                password
            ).body()?.map { it.copy(type = "live") } ?: emptyList()

            val streams = apiService.getLiveStreams(
                api,
                username,
                password
            ).body() ?: emptyList()

            // When both lists are empty, nothing is written or pruned.
            if (categories.isEmpty() && streams.isEmpty()) return

            // Write all local DB updates, including pruning, in one transaction
            db.withTransaction {
                categoryDao.insert(categories)
                liveStreamDao.upsertAll(streams)

                if (performPruning) {
                    // Deletes "live" categories and streams whose ids are absent from this response;
                    // an empty list (a failed request) prunes nothing of its kind.
                    if (categories.isNotEmpty()) categoryDao.deleteStaleCategories("live", categories.map { it.categoryId })
                    if (streams.isNotEmpty()) liveStreamDao.deleteStaleStreams(streams.map { it.streamId })
                }
            }

            inMemoryCache.saveCategories(categories)
            inMemoryCache.saveLiveStreams(streams)
        } catch (e: Exception) {
            Log.e(TAG, "Error syncing live content", e)
        }
    }

    /**
     * Same steps as syncLiveContent with type "movie"; stale movies are pruned by streamId.
     */
    private suspend fun syncMovieContent(performPruning: Boolean = true) {
        val baseUrl = sessionManager.getServerUrl() ?: return
        val username = sessionManager.getUsername() ?: return
        val password = sessionManager.getPassword() ?: return

        try {
            val api = buildString {
                append(baseUrl)
                append("/player_api.php")
            }
            val categories = apiService.getVodCategories(
                api,
                username,
                password
            ).body()?.map { it.copy(type = "movie") } ?: emptyList()

            val movies = apiService.getVodStreams(
                api,
                username,
                password
            ).body() ?: emptyList()

            // Safety Check: If nothing retrieved at all, don't destructively prune
            if (categories.isEmpty() && movies.isEmpty()) {
                return
            }

            db.withTransaction {
                categoryDao.insert(categories)
                vodItemDao.upsertAll(movies)

                if (performPruning) {
                    if (categories.isNotEmpty()) categoryDao.deleteStaleCategories("movie", categories.map { it.categoryId })
                    if (movies.isNotEmpty()) vodItemDao.deleteStaleItems(movies.map { it.streamId })
                }
            }

            inMemoryCache.saveCategories(categories)
            inMemoryCache.saveVodItems(movies)

        } catch (e: Exception) {
            Log.e(TAG, "Error syncing movie content", e)
        }
    }

    /**
     * Same steps as syncLiveContent with type "series"; stale series are pruned by seriesId.
     */
    private suspend fun syncSeriesContent(performPruning: Boolean = true) {
        val baseUrl = sessionManager.getServerUrl() ?: return
        val username = sessionManager.getUsername() ?: return
        val password = sessionManager.getPassword() ?: return

        try {
            val api = "$baseUrl/player_api.php"

            val categories =
                apiService.getSeriesCategories(
                    api,
                    username,
                    password
                ).body()
                    ?.map { it.copy(type = "series") } ?: emptyList()

            val series =
                apiService.getSeries(
                    api,
                    username,
                    password
                ).body() ?: emptyList()

            if (categories.isEmpty() && series.isEmpty()) return

            db.withTransaction {
                categoryDao.insert(categories)
                seriesItemDao.upsertAll(series)

                if (performPruning) {
                    if (categories.isNotEmpty()) categoryDao.deleteStaleCategories("series", categories.map { it.categoryId })
                    if (series.isNotEmpty()) seriesItemDao.deleteStaleSeries(series.map { it.seriesId })
                }
            }

            inMemoryCache.saveCategories(categories)
            inMemoryCache.saveSeriesItems(series)

        } catch (e: Exception) {
            Log.e(TAG, "Error syncing series content", e)
        }
    }

}

/**
 * Built by getLiveStreamsWithCategory. name is null for an empty category name, and us_mirror is
 * true when the name contains "MIRROR" in any case.
 */
data class LiveStreamGroup(val name: String?, val categoryId: String, val us_mirror: Boolean)

/**
 * added is set only for movies by getMovieInfoWithError. backdropPath is read from info on each
 * access.
 */
data class MediaInfo(val info: SeriesInfo, val added: String? = null) {
    val backdropPath: List<String>? get() = info.backdropPath
}
