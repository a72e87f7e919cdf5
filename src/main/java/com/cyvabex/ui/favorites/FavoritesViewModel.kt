/*
 * Loads the user's favorites from ContentRepository and turns them into three HomeContentItem
 * lists, one each for movies, series and live streams, exposed as read-only StateFlows.
 * fetchFavorites first reads the favorite entries of all three types, then looks each one up in
 * the repository and keeps only the entries that resolve. removeFavorite toggles the entry in the
 * repository and then drops the item from the matching list, so the screen updates without a
 * reload. Both methods run in viewModelScope, and isLoading tracks only fetchFavorites.
 */
package com.cyvabex.ui.favorites

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.ui.home.HomeContentItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FavoritesViewModel @Inject constructor(
    private val contentRepository: ContentRepository
) : ViewModel() {

    // State containers for the three content types
    private val _moviesFavorites = MutableStateFlow<List<HomeContentItem>>(emptyList())
    val moviesFavorites: StateFlow<List<HomeContentItem>> = _moviesFavorites.asStateFlow()

    private val _seriesFavorites = MutableStateFlow<List<HomeContentItem>>(emptyList())
    val seriesFavorites: StateFlow<List<HomeContentItem>> = _seriesFavorites.asStateFlow()

    private val _liveFavorites = MutableStateFlow<List<HomeContentItem>>(emptyList())
    val liveFavorites: StateFlow<List<HomeContentItem>> = _liveFavorites.asStateFlow()

    /**
     * Starts true, so the screen shows loading before the first fetch finishes.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Each entry is resolved one at a time, in order. If any repository call throws, the lists
     * assigned before the throw keep their new values and the rest keep their old ones.
     */
    fun fetchFavorites() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Load the favorite entries of all three types before resolving them
                val movieFavs = contentRepository.getFavoritesByTypeOneShot("movie")
                val seriesFavs = contentRepository.getFavoritesByTypeOneShot("series")
                val liveFavs = contentRepository.getFavoritesByTypeOneShot("live")

                // 1. Resolve Movies
                _moviesFavorites.value = movieFavs.mapNotNull { fav ->
                    val movieId = fav.mediaId.toIntOrNull() ?: return@mapNotNull null
                    // Movie and series entries need a numeric mediaId. An entry with mediaId "abc"
                    // is dropped by the toIntOrNull check, and so is any id that getVodItem cannot
                    // find.
                    val item = contentRepository.getVodItem(movieId)
                    item?.let {
                        // The poster uses cover first and falls back to streamIcon when cover is
                        // null.
                        HomeContentItem(
                            id = it.streamId.toString(),
                            title = it.name,
                            imageUrl = it.cover ?: it.streamIcon,
                            type = "movie",
                            rating = it.rating,
                            isFavorite = true,
                            categoryId = "favorites"
                        )
                    }
                }

                // 2. Resolve Series
                _seriesFavorites.value = seriesFavs.mapNotNull { fav ->
                    val seriesId = fav.mediaId.toIntOrNull() ?: return@mapNotNull null
                    // Series use only cover, so a series with no cover gets a null imageUrl.
                    val item = contentRepository.getSeriesItem(seriesId)
                    item?.let {
                        HomeContentItem(
                            id = it.seriesId.toString(),
                            title = it.name,
                            imageUrl = it.cover,
                            type = "series",
                            rating = it.rating,
                            isFavorite = true,
                            categoryId = "favorites"
                        )
                    }
                }

                // 3. Resolve Live Streams
                _liveFavorites.value = liveFavs.mapNotNull { fav ->
                    val stream = contentRepository.getLiveStream(fav.mediaId)
                    // Live lookups pass the raw mediaId string, with no numeric check. Live items
                    // are built without a rating.
                    stream?.let {
                        HomeContentItem(
                            id = it.streamId.toString(),
                            title = it.name,
                            imageUrl = it.streamIcon,
                            type = "live",
                            isFavorite = true,
                            categoryId = "favorites"
                        )
                    }
                }

            } catch (e: Exception) {
                Log.e("FavoritesViewModel", "Error fetching favorites", e)
            } finally {
                // Runs even after a caught exception, so the loading flag never stays stuck on.
                _isLoading.value = false
            }
        }
    }

    /**
     * Only the list that matches item.type is filtered, by id. An item of any other type leaves
     * all three lists unchanged.
     */
    fun removeFavorite(item: HomeContentItem) {
        viewModelScope.launch {
            try {
                // Toggle (will remove since it's already favorite)
                contentRepository.toggleFavorite(item.id, item.title ?: "", item.type)
                
                // Remove from local state
                when (item.type) {
                    "movie" -> _moviesFavorites.value = _moviesFavorites.value.filter { it.id != item.id }
                    "series" -> _seriesFavorites.value = _seriesFavorites.value.filter { it.id != item.id }
                    "live" -> _liveFavorites.value = _liveFavorites.value.filter { it.id != item.id }
                }
            } catch (e: Exception) {
                // fetchFavorites starts its own coroutine, so this reload runs separately from the
                // failed removal and rebuilds all three lists from the repository.
                Log.e("FavoritesViewModel", "Error removing favorite", e)
                // If it failed, re-fetch to sync
                fetchFavorites()
            }
        }
    }
}
