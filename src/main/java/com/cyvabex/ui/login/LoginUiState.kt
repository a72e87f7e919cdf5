/*
 * Login screen states; only Error carries a message to display.
 */
package com.cyvabex.ui.login

sealed interface LoginUiState {
    object Idle : LoginUiState
    object Loading : LoginUiState
    object Success : LoginUiState
    data class Error(val message: String) : LoginUiState
}
