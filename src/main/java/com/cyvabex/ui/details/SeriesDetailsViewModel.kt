/*
 * Loads one series' details once, at creation, and exposes them as a SeriesDetailsUiState flow
 * together with a favorite flag. The saved "seriesId" argument fixes the id used by both the
 * details request and the favorite lookup for this ViewModel's whole life. Toggling favorite acts
 * only once the state is Success, taking the name from the loaded details.
 */
package com.cyvabex.ui.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.repository.ContentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SeriesDetailsViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException during construction if the "seriesId" argument is
     * absent.
     */
    private val seriesId: Int = checkNotNull(savedStateHandle["seriesId"])

    private val _uiState = MutableStateFlow<SeriesDetailsUiState>(SeriesDetailsUiState.Loading)
    val uiState: StateFlow<SeriesDetailsUiState> = _uiState.asStateFlow()

    /**
     * No switching is needed here because seriesId never changes after construction.
     */
    val isFavorite: StateFlow<Boolean> = contentRepository.isFavorite(seriesId.toString())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    init {
        viewModelScope.launch {
            fetchSeriesDetails()
        }
    }

    fun onToggleFavorite() {
        viewModelScope.launch {
            val currentState = _uiState.value
            if (currentState is SeriesDetailsUiState.Success) {
                contentRepository.toggleFavorite(
                    mediaId = seriesId.toString(),
                    mediaName = currentState.seriesDetails.info.name ?: "Unknown Series",
                    type = "series"
                )
            }
        }
    }

    /**
     * A null result and a thrown exception both end in Error; the exception's message is used when
     * it has one.
     */
    private suspend fun fetchSeriesDetails() {
        _uiState.value = SeriesDetailsUiState.Loading
        try {
            val details = contentRepository.getSeriesDetails(seriesId)
            if (details != null) {
                _uiState.value = SeriesDetailsUiState.Success(details)
            } else {
                _uiState.value = SeriesDetailsUiState.Error("Failed to load series details.")
            }
        } catch (e: Exception) {
            _uiState.value = SeriesDetailsUiState.Error(e.message ?: "An unknown error occurred.")
        }
    }
}
