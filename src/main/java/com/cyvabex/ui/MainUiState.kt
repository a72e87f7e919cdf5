/*
 * Possible UI states: loading, success with a start destination, no internet with a credentials
 * flag, or an error message.
 */
package com.cyvabex.ui

sealed class MainUiState {
    object Loading : MainUiState()
    data class Success(val startDestination: String) : MainUiState()
    data class NoInternet(val hasCredentials: Boolean) : MainUiState()
    data class Error(val message: String) : MainUiState()
}
