/*
 * The series details screen is in one of three states: loading, a loaded series, or an error
 * message.
 */
package com.cyvabex.ui.details

import com.cyvabex.data.model.SeriesInfoResponse

sealed interface SeriesDetailsUiState {
    object Loading : SeriesDetailsUiState
    data class Success(val seriesDetails: SeriesInfoResponse) : SeriesDetailsUiState
    data class Error(val message: String) : SeriesDetailsUiState
}
