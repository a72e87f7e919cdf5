/*
 * Drives app startup and keeps it tied to connectivity. Each time the network becomes available
 * while the UI is loading, offline or in error, it runs a start-up sequence: fetch remote config,
 * publish logo and background URLs, check account status, store trial credentials or require saved
 * ones, validate the session, then publish a route and schedule background sync. A trial session
 * also starts a timer that logs out and emits a navigation event. The UI reads uiState for the
 * route and screen, and navigateToLogin for forced logouts.
 */
package com.cyvabex.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.cyvabex.data.repository.AuthRepository
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.UserStatus
import com.cyvabex.data.session.SessionManager
import com.cyvabex.utils.NetworkConnectivityObserver
import com.cyvabex.workers.ContentSyncWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    private val application: Application,
    private val authRepository: AuthRepository,
    private val configRepository: ConfigRepository,
    private val sessionManager: SessionManager,
    private val contentRepository: ContentRepository,
    private val categoryPreferencesRepository: CategoryPreferencesRepository,
    private val networkObserver: NetworkConnectivityObserver
) : ViewModel() {

    /**
     * Loading, NoInternet and Error are the states that let a new connection start initialization
     * again; once a Success route is set, later connectivity changes leave it unchanged.
     */
    private val _uiState = MutableStateFlow<MainUiState>(MainUiState.Loading)
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    /**
     * Built with no replay or buffer, so only collectors active at the moment of emission receive
     * the logout event.
     */
    private val _navigateToLogin = MutableSharedFlow<Unit>()
    val navigateToLogin: SharedFlow<Unit> = _navigateToLogin.asSharedFlow()

    /**
     * Stays null until config is read, and is reset to null when the configured value is blank.
     */
    private val _appLogoUrl = MutableStateFlow<String?>(null)
    val appLogoUrl: StateFlow<String?> = _appLogoUrl.asStateFlow()

    private val _homeBackgroundUrl = MutableStateFlow<String?>(null)
    val homeBackgroundUrl: StateFlow<String?> = _homeBackgroundUrl.asStateFlow()

    /**
     * Collected eagerly with true as the starting value, so the background counts as enabled until
     * the repository emits.
     */
    val isHomeBackgroundEnabled = categoryPreferencesRepository.isHomeBackgroundEnabledFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * The optimistic starting value of true lets initialization start before the observer reports;
     * initializeApp checks this value again after its delay.
     */
    val isNetworkAvailable = networkObserver.observe()
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    init {
        monitorNetworkAndInitialize()
    }

    private fun monitorNetworkAndInitialize() {
        viewModelScope.launch {
            // The StateFlow only emits when the value changes, so repeated reports of the same
            // connectivity do not re-trigger initialization.
            isNetworkAvailable.collect { isAvailable ->
                if (isAvailable) {
                    if (_uiState.value is MainUiState.Loading || _uiState.value is MainUiState.NoInternet || _uiState.value is MainUiState.Error) {
                        // Runs in a child coroutine so the long start-up sequence does not block
                        // collection of later connectivity changes.
                        launch { initializeApp() }
                    }
                } else {
                    // Only transition to NoInternet if we are not already showing some content
                    // or if it's the first load.
                    if (_uiState.value is MainUiState.Loading || _uiState.value is MainUiState.Error) {
                        // The flag tells the offline screen whether saved credentials exist.
                        _uiState.value = MainUiState.NoInternet(sessionManager.hasCredentials())
                    }
                }
            }
        }
    }

    /**
     * Every exit path sets a final state except the UserStatus.Loading branch, which returns and
     * leaves the state at Loading.
     */
    private suspend fun initializeApp() {
        try {
            _uiState.value = MainUiState.Loading

            // Short delay before starting initialization
            kotlinx.coroutines.delay(1000)

            // Connectivity can drop during the one-second delay, so the value is checked again
            // before any remote call.
            if (!isNetworkAvailable.value) {
                _uiState.value = MainUiState.NoInternet(sessionManager.hasCredentials())
                return
            }

            // ── Wait for Remote Config to be fully fetched and activated ────
            val fetched = configRepository.fetchAndActivate()
            // Without activated config none of the later values are reliable, so it stops here
            // before the account status is checked.
            if (!fetched) {
                _uiState.value = MainUiState.Error("No se pudo obtener la configuración remota. Verifica tu conexión e inténtalo de nuevo.")
                return
            }
            
            val logo = configRepository.getAppLogoUrl()
            // Blank strings become null, so the UI can treat a missing logo and an empty one the
            // same way.
            _appLogoUrl.value = if (logo.isBlank()) null else logo

            val bg = configRepository.getHomeBackgroundUrl()
            _homeBackgroundUrl.value = if (bg.isBlank()) null else bg

            // Determine the user's account status (trial or full account)
            val status = authRepository.checkAndInitializeUser()

            // Only Trial and FullAccount continue to credential setup and validation. Each other
            // status sets its own state and returns.
            when (status) {
                is UserStatus.Trial -> {
                    // Handled below
                }
                is UserStatus.FullAccount -> {
                    // Handled below
                }
                is UserStatus.TrialExpired -> {
                    // An expired trial wipes the stored demo credentials so a later start does not
                    // reuse them.
                    sessionManager.clearCredentials()
                    _uiState.value = MainUiState.Success("login")
                    return
                }
                is UserStatus.AuthError -> {
                    _uiState.value = MainUiState.Error(status.exception.message ?: "Authentication failed.")
                    return
                }
                is UserStatus.Loading -> {
                    // Leave the UI state unchanged
                    return
                }
            }

            // Read before the trial branch overwrites the stored credentials, so the previous
            // username can be compared afterwards.
            val currentUserBeforeInit = sessionManager.getUsername()
            var trialUserChanged = false

            // Validate current (or newly generated) session
            if (status is UserStatus.Trial) {
                // Store the demo credentials for the trial
                val demoUser = configRepository.getDemoUser()
                val demoPass = configRepository.getDemoPass()
                // Example: if the stored user was "a" and config now gives demo user "b", this is
                // true and the cache is cleared after validation succeeds.
                trialUserChanged = demoUser != currentUserBeforeInit
                
                // The trial uses the first available server URL
                val urls = configRepository.getAvailableXtreamUrls()
                // An empty list stops with an error before any credentials are saved.
                if (urls.isEmpty()) {
                     _uiState.value = MainUiState.Error("No hay URL de servidor configurada para la prueba.")
                     return
                }
                val demoUrl = urls.first()
                sessionManager.saveCredentials(demoUrl, demoUser, demoPass)
                
                // Log out once the trial expires
                monitorTrialExpiration(status.remainingMillis)
            } else {
                // A full account still needs stored credentials
                if (!sessionManager.hasCredentials()) {
                    // Without saved credentials there is nothing to validate, so the user is sent
                    // to login.
                    _uiState.value = MainUiState.Success("login")
                    return
                }
            }

            // Validate the session
            val result = authRepository.validateAndRotateSession()
            if (result.isSuccess) {
                val newUser = sessionManager.getUsername()
                // Also compares against the username after validation, because
                // validateAndRotateSession may store a different user than the one saved before it
                // ran.
                val userChanged = currentUserBeforeInit != newUser || trialUserChanged
                
                // Clear cache ONLY if user changed. If it's the same user, keep the cache!
                if (userChanged) {
                    contentRepository.clearCache()
                }
                _uiState.value = MainUiState.Success("home")
                
                // Scheduled only after a successful validation; the fallback routes below do not
                // start sync.
                scheduleContentSyncWorker()
            } else {
                // Validation failed: go home if credentials are stored, otherwise log out
                if (sessionManager.hasCredentials()) {
                    // A failed validation with credentials still saved routes home anyway, without
                    // clearing the cache.
                    _uiState.value = MainUiState.Success("home")
                } else {
                    authRepository.logout()
                    _uiState.value = MainUiState.Success("login")
                }
            }

        } catch (e: Exception) {
            // Any exception counts as offline when the network is down at that moment, otherwise
            // it becomes an error that includes the exception message.
            if (!isNetworkAvailable.value) {
                _uiState.value = MainUiState.NoInternet(sessionManager.hasCredentials())
            } else {
                _uiState.value = MainUiState.Error("Hubo un problema de conexión al servidor: ${e.message}")
            }
        }
    }

    /**
     * Runs in viewModelScope, so the timer is cancelled when the view model is cleared. A
     * remainingMillis of zero or less logs out at once.
     */
    private fun monitorTrialExpiration(remainingMillis: Long) {
        viewModelScope.launch {
            if (remainingMillis > 0) {
                kotlinx.coroutines.delay(remainingMillis)
            }
            // Trial has expired, force logout and notify UI
            authRepository.logout()
            _navigateToLogin.emit(Unit)
        }
    }

    /**
     * The interval from preferences is in hours and decides whether the unique periodic work is
     * replaced or kept.
     */
    private fun scheduleContentSyncWorker() {
        try {
            val interval = categoryPreferencesRepository.getAutoUpdateInterval()
            val lastInterval = categoryPreferencesRepository.getLastScheduledInterval()
            
            val workManager = WorkManager.getInstance(application)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            
            val workRequest = PeriodicWorkRequest.Builder(
                ContentSyncWorker::class.java,
                interval.toLong(),
                TimeUnit.HOURS
            )
            .setConstraints(constraints)
            .build()

            // Example: last scheduled 12, now 6, so UPDATE applies the new period and 6 is saved.
            // On the next start, 6 equals 6, so KEEP leaves the running schedule and its timing
            // unchanged.
            if (interval != lastInterval) {
                // Configuration changed, force replace existing work to apply new interval
                workManager.enqueueUniquePeriodicWork(
                    "ContentSyncWorker",
                    ExistingPeriodicWorkPolicy.UPDATE,
                    workRequest
                )
                // Saved only after the enqueue call returns, so an exception before this point
                // leaves the old value and causes another UPDATE on the next run.
                categoryPreferencesRepository.saveLastScheduledInterval(interval)
            } else {
                // Configuration is the same, just ensure it's active (KEEP won't reset timers if we already did)
                workManager.enqueueUniquePeriodicWork(
                    "ContentSyncWorker",
                    ExistingPeriodicWorkPolicy.KEEP,
                    workRequest
                )
            }
        } catch (e: Exception) {
            // Scheduling failures are ignored
        }
    }
}
