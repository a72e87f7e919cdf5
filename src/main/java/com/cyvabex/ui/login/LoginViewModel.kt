/*
 * Exposes the login screen's state and branding settings as read-only StateFlows backed by private
 * mutable ones. On creation it fetches the logo URL, background URL and tagline once from the
 * config repository, with blank values falling back to null or the default text. login() sets
 * Loading, then tries each configured Xtream server in order until one succeeds or a device-limit
 * error stops the search, and ends in Success or Error.
 */
package com.cyvabex.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.repository.AuthRepository
import com.cyvabex.data.repository.ConfigRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val configRepository: ConfigRepository
) : ViewModel() {
    
    /**
     * Starts Idle and changes only inside login(), through Loading to Success or Error.
     */
    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    private val _appLogoUrl = MutableStateFlow<String?>(null)
    val appLogoUrl: StateFlow<String?> = _appLogoUrl.asStateFlow()

    private val _loginBackgroundUrl = MutableStateFlow<String?>(null)
    val loginBackgroundUrl: StateFlow<String?> = _loginBackgroundUrl.asStateFlow()

    private val _loginText = MutableStateFlow("Entretenimiento sin límites")
    val loginText: StateFlow<String> = _loginText.asStateFlow()

    init {
        viewModelScope.launch {
            // Blank URLs are stored as null rather than as empty strings.
            _appLogoUrl.value = configRepository.getAppLogoUrl().ifBlank { null }
            _loginBackgroundUrl.value = configRepository.getLoginBackgroundUrl().ifBlank { null }

            val fetchedText = configRepository.getLoginText()
            // A blank fetched text leaves the default tagline in place.
            if (fetchedText.isNotBlank()) {
                _loginText.value = fetchedText
            }
        }
    }

    /**
     * Each call launches a new coroutine, and calls already running are not cancelled.
     */
    fun login(username: String, password: String) {
        viewModelScope.launch {
            _uiState.value = LoginUiState.Loading
            
            // Both values are trimmed, so leading or trailing spaces in the password are dropped
            // too.
            val cleanUser = username.trim()
            val cleanPass = password.trim()
            
            // Se prueban en orden los servidores configurados
            val availableUrls = configRepository.getAvailableXtreamUrls()
            // With no servers the loop would never run and lastError would stay empty, so this
            // case reports its own message first.
            if (availableUrls.isEmpty()) {
                _uiState.value = LoginUiState.Error("No se han configurado servidores. Por favor, contacte a soporte.")
                return@launch
            }

            var success = false
            var lastError = ""

            // Example: with servers [A, B], if A rejects the credentials and B accepts them, the
            // state ends as Success.
            for (baseUrl in availableUrls) {
                val result = authRepository.loginWithXtream(baseUrl, cleanUser, cleanPass)
                
                if (result.isSuccess) {
                    success = true
                    break
                } else {
                    val ex = result.exceptionOrNull()
                    
                    // Límite de dispositivos alcanzado: se informa el máximo configurado
                    if (ex is AuthRepository.DeviceLimitExceededException) {
                        // The maximum is read only when this error occurs.
                        lastError = "Ha superado el límite de ${configRepository.getMaxConnections()} dispositivos permitidos para esta cuenta."
                        break // No se prueban las demás URLs
                    }
                    // Every other failure gets this same text, so it does not matter which server
                    // failed last.
                    lastError = "Usuario, contraseña o URL del servidor incorrectos."
                }
            }

            _uiState.value = if (success) {
                LoginUiState.Success
            } else {
                LoginUiState.Error(lastError)
            }
        }
    }
}
