/*
 * Loads one VOD item's details plus up to ten recommendations from its category, and exposes them
 * with a loading flag and a favorite flag as StateFlows. The first id comes from the saved "vodId"
 * argument, and loadNewContent switches to another item later. currentVodId is the shared state:
 * isFavorite follows it, and loadContent updates it before fetching. Toggling favorite uses
 * whichever details are loaded at that moment.
 */
package com.cyvabex.ui.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.repository.ContentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class DetailsViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val _details = MutableStateFlow<com.cyvabex.data.model.VodItem?>(null)
    val details = _details.asStateFlow()

    private val _recommendations = MutableStateFlow<List<com.cyvabex.data.model.VodItem>>(emptyList())
    val recommendations = _recommendations.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading = _isLoading.asStateFlow()

    private val currentVodId = MutableStateFlow<String?>(savedStateHandle.get<String>("vodId"))

    private var loadJob: Job? = null

    /**
     * flatMapLatest drops the favorite flow of the previous id each time currentVodId changes;
     * stateIn starts at false and keeps the upstream for 5 seconds after the last collector
     * leaves.
     */
    val isFavorite: StateFlow<Boolean> = currentVodId.flatMapLatest { id ->
        contentRepository.isFavorite(id ?: "")
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    init {
        // An id that does not parse as an Int, such as "abc", skips loading, so details stay null
        // and isLoading stays at its initial true.
        currentVodId.value?.toIntOrNull()?.let {
            loadContent(it)
        }
    }

    fun onToggleFavorite() {
        viewModelScope.launch {
            // Does nothing until details are loaded; the item's streamId is stored as the media
            // id.
            _details.value?.let { movie ->
                contentRepository.toggleFavorite(
                    mediaId = movie.streamId.toString(),
                    mediaName = movie.name ?: "Unknown Movie",
                    type = "movie"
                )
            }
        }
    }

    fun loadNewContent(newId: Int) {
        loadContent(newId)
    }

    private fun loadContent(vodId: Int) {
        // Set before the launch so isFavorite switches to the new id at once, before details
        // arrive. The previous load is cancelled, so an older id's details cannot arrive last.
        currentVodId.value = vodId.toString()
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            val movie = contentRepository.getVodDetails(vodId)
            _details.value = movie

            // If successful, fetch VOD from the same category
            if (movie != null && movie.categoryId != null) {
                val sameCategory = contentRepository.getVodItems(movie.categoryId)
                // Filter out current movie, shuffle and take 10
                _recommendations.value = sameCategory.filter { it.streamId != vodId }.shuffled().take(10)
            }
            _isLoading.value = false
        }
    }
}
