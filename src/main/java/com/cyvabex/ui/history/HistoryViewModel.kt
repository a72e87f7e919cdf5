/*
 * Loads a device's watch history from Firestore, splits it by type into movie, series and live
 * lists, and adds ratings and favorite flags taken from the content repository. fetchHistory reads
 * up to 60 entries, newest first, and publishes each list through its own StateFlow, setting
 * isLoading for the length of the work. deleteHistoryItem removes one entry in Firestore and then
 * filters it out of all three lists. Both methods use the device id read once at construction and
 * skip Firestore when it is blank.
 */
package com.cyvabex.ui.history

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.DeviceIdProvider
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@HiltViewModel
class HistoryViewModel @Inject constructor(
    deviceIdProvider: DeviceIdProvider,
    private val contentRepository: ContentRepository // Inject ContentRepository
) : ViewModel() {

    private val _moviesHistory = MutableStateFlow<List<EnrichedWatchProgress>>(emptyList())
    val moviesHistory: StateFlow<List<EnrichedWatchProgress>> = _moviesHistory.asStateFlow()

    private val _seriesHistory = MutableStateFlow<List<EnrichedWatchProgress>>(emptyList())
    val seriesHistory: StateFlow<List<EnrichedWatchProgress>> = _seriesHistory.asStateFlow()

    private val _liveHistory = MutableStateFlow<List<WatchProgress>>(emptyList())
    val liveHistory: StateFlow<List<WatchProgress>> = _liveHistory.asStateFlow()

    /**
     * Starts true, so the UI shows loading until the first fetchHistory call ends, including the
     * early return for a blank id.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val db = Firebase.firestore
    private val deviceId = deviceIdProvider.getDeviceId()

    fun fetchHistory() {
        // With a blank id there is no query: the lists keep their current values and loading ends.
        if (deviceId.isBlank()) {
            _isLoading.value = false
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            try {
                // 1. Fetch Raw History
                val snapshot = db.collection("users_by_device").document(deviceId)
                    .collection("watch_progress")
                    .orderBy("lastWatched", Query.Direction.DESCENDING)
                    .limit(60)
                    .get()
                    .await()

                // Entries keep the descending lastWatched order, so every list below is newest
                // first.
                val allProgress = snapshot.toObjects(WatchProgress::class.java)

                // 2. Fetch Favorites
                val favMovies = contentRepository.getFavoritesByTypeOneShot("movie").map { it.mediaId }.toSet()
                // Sets of mediaId strings; movie favorites are matched against
                // streamId.toString(), so "movie_042" parses to 42 and matches "42", not "042".
                val favSeries = contentRepository.getFavoritesByTypeOneShot("series").map { it.mediaId }.toSet()

                // 3. Process Movies
                val rawMovies = allProgress.filter { it.type == "MOVIE" }
                val enrichedMovies = mutableListOf<EnrichedWatchProgress>()

                for (p in rawMovies) {
                    // Entries whose id, after removing "movie_", is not an integer are dropped:
                    // "movie_12" gives 12, while "movie_abc" is skipped.
                    val streamId = p.contentId.removePrefix("movie_").toIntOrNull() ?: continue
                    // Fetch local details for rating
                    val local = contentRepository.getVodItem(streamId)

                    enrichedMovies.add(
                        EnrichedWatchProgress(
                            watchProgress = p,
                            rating = local?.rating,
                            isFavorite = favMovies.contains(streamId.toString())
                        )
                    )
                }
                // Movies are published before series processing starts, so a later exception can
                // leave movies updated while series and live keep their old values.
                _moviesHistory.value = enrichedMovies

                // 4. Process Series
                val rawSeries = allProgress.filter { it.type == "SERIES" }
                // Loaded once and searched linearly for each entry by comparing strings; unlike
                // movies, unmatched or non-numeric ids are kept with a null rating.
                val allLocalSeries = contentRepository.getAllSeriesItems()

                val enrichedSeries = rawSeries.map { p ->
                    val seriesId = p.contentId.removePrefix("series_")
                    val local = allLocalSeries.find { it.seriesId.toString() == seriesId }

                    EnrichedWatchProgress(
                        watchProgress = p,
                        rating = local?.rating,
                        isFavorite = favSeries.contains(seriesId)
                    )
                }
                _seriesHistory.value = enrichedSeries

                // Live (Pass-through)
                _liveHistory.value = allProgress.filter { it.type == "LIVE" }

            } catch (e: Exception) {
                // Errors are logged only, and no error state reaches the UI.
                Log.e("HistoryViewModel", "Error fetching history", e)
            } finally {
                // Runs on success and on failure, so loading always ends.
                _isLoading.value = false
            }
        }
    }

    fun deleteHistoryItem(contentId: String) {
        if (deviceId.isBlank()) return
        viewModelScope.launch {
            try {
                // 1. Delete from Firestore
                db.collection("users_by_device").document(deviceId)
                    .collection("watch_progress")
                    .document(contentId)
                    .delete()
                    .await()

                // 2. Delete from UI Lists
                _moviesHistory.value = _moviesHistory.value.filter { it.watchProgress.contentId != contentId }
                // The lists change only after the remote delete succeeds; contentId serves as the
                // Firestore document id.
                _seriesHistory.value = _seriesHistory.value.filter { it.watchProgress.contentId != contentId }
                _liveHistory.value = _liveHistory.value.filter { it.contentId != contentId }

            } catch (e: Exception) {
                Log.e("HistoryViewModel", "Error deleting history item", e)
            }
        }
    }
}
