/*
 * Backs the settings screen: it builds the account summary, a live trial countdown for the demo
 * user, an optional update link from Remote Config, a list of categories whose visibility can be
 * toggled, and several preferences kept in CategoryPreferencesRepository. The init block starts
 * four loaders. The category list keeps the full unfiltered set in a private flow and derives the
 * visible view from it through combine, so edits only touch the full set. forceLogout is shared by
 * trial expiry and the logout button. It cancels the same unique work name that
 * onUpdateIntervalSelected schedules.
 */
package com.cyvabex.ui.settings

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.cyvabex.data.model.CategoryPreference
import com.cyvabex.data.model.UserInfo
import com.cyvabex.data.repository.AuthRepository
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.UserStatus
import com.cyvabex.data.session.SessionManager
import com.cyvabex.security.ParentalControlManager
import com.cyvabex.workers.ContentSyncWorker
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val application: Application,
    private val sessionManager: SessionManager,
    private val contentRepository: ContentRepository,
    private val categoryPreferencesRepository: CategoryPreferencesRepository,
    private val authRepository: AuthRepository,
    private val parentalControlManager: ParentalControlManager,
    private val configRepository: ConfigRepository
) : ViewModel() {

    /**
     * Only null during construction, because loadUserInfo assigns it synchronously on every branch
     * before init finishes.
     */
    private val _userInfo = MutableStateFlow<UserInfo?>(null)
    val userInfo: StateFlow<UserInfo?> = _userInfo.asStateFlow()

    // Estado para el tiempo de prueba restante
    private val _trialTimeRemaining = MutableStateFlow<String?>(null)
    /**
     * Stays null for non-demo users, holds "Expirado" once the trial ends, and otherwise holds the
     * formatted countdown refreshed every second.
     */
    val trialTimeRemaining: StateFlow<String?> = _trialTimeRemaining.asStateFlow()
    
    // Variable para controlar el bucle del temporizador
    private var trialTimerJob: Job? = null

    /**
     * Set to true only at the end of forceLogout and never reset here, so the UI can treat it as a
     * final signal.
     */
    private val _logoutComplete = MutableStateFlow(false)
    val logoutComplete: StateFlow<Boolean> = _logoutComplete.asStateFlow()
    /**
     * One-shot flag: onUpdateContentClicked raises it, and the UI must call onUpdateRequestHandled
     * after acting on it, or the request stays pending.
     */
    private val _updateRequested = MutableStateFlow(false)
    val updateRequested = _updateRequested.asStateFlow()
    private val _isUpdating = MutableStateFlow(false)
    val isUpdating = _isUpdating.asStateFlow()
    /**
     * Full list across live, movie and series; categoryPreferences filters it and
     * toggleCategoryVisibility edits it.
     */
    private val _allFetchedCategoryPreferences = MutableStateFlow<List<CategoryPreference>>(emptyList())
    private val _selectedCategoryType = MutableStateFlow("live")
    val selectedCategoryType: StateFlow<String> = _selectedCategoryType.asStateFlow()
    /**
     * Seeded from the manager once; unlockContent and lockContentImmediate write both the manager
     * and this flow so they stay in step.
     */
    val isMasterUnlocked = MutableStateFlow(parentalControlManager.isMasterUnlocked())
    /**
     * Read synchronously at construction and afterwards changed only by onUpdateIntervalSelected.
     */
    val autoUpdateIntervalHours = MutableStateFlow(categoryPreferencesRepository.getAutoUpdateInterval())
    /**
     * WhileSubscribed(5000) keeps the upstream alive for 5 s after the last collector leaves;
     * "m3u8" is shown until the first stored value arrives.
     */
    val liveStreamFormat: StateFlow<String> = categoryPreferencesRepository.getLiveStreamFormatFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "m3u8")
    val isHomeBackgroundEnabled: StateFlow<Boolean> = categoryPreferencesRepository.isHomeBackgroundEnabledFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)
    /**
     * Recomputed whenever the full list, selected type or lock state changes. The adult check asks
     * the manager again instead of using the stored isAdult field. Example: an adult "movie"
     * category with type "movie" selected is dropped while locked and appears after unlockContent;
     * results are sorted by lowercase name.
     */
    val categoryPreferences: StateFlow<List<CategoryPreference>> = combine(
        _allFetchedCategoryPreferences,
        _selectedCategoryType,
        isMasterUnlocked
    ) { allPrefs, selectedType, isUnlocked ->
        allPrefs
            .filter { preference ->
                val isAdult = parentalControlManager.isAdultContent(preference.toCategory())
                val typeMatches = preference.type == selectedType
                val accessGranted = !isAdult || isUnlocked

                typeMatches && accessGranted
            }
            .sortedBy { it.categoryName.lowercase() }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /**
     * Non-null only when Remote Config reports a higher version code and a non-empty URL.
     */
    private val _updateUrl = MutableStateFlow<String?>(null)
    val updateUrl: StateFlow<String?> = _updateUrl.asStateFlow()
    /**
     * "N/A" until the timestamp flow first emits, then a formatted date or "Nunca".
     */
    private val _lastUpdateDate = MutableStateFlow<String>("N/A")
    val lastUpdateDate: StateFlow<String> = _lastUpdateDate.asStateFlow()
    val sortContentByRecent: StateFlow<Boolean> = categoryPreferencesRepository.isSortContentByRecentEnabled()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * loadUserInfo runs first and fills userInfo synchronously; the other three launch coroutines
     * or async callbacks and fill their flows later.
     */
    init {
        loadUserInfo()
        fetchAllCategoriesAndPreferences()
        checkForUpdates()
        observeLastUpdateDate()
    }

    // Lógica para mostrar el tiempo del usuario de prueba
    private fun loadUserInfo() {
        val authInfo = authRepository.getUserInfo()
        val username = sessionManager.getUsername()

        // The demo account gets placeholder details and a countdown instead of the stored account
        // info.
        if (username == configRepository.getDemoUser()) {
            // Creamos UserInfo base con valores dummy
            val dummyUserInfo = UserInfo(
                username = "Prueba",
                password = "",
                message = "Cuenta de Prueba",
                auth = 1,
                status = "Active",
                expirationDate = null,
                isTrial = "1",
                activeCons = "1",
                createdAt = (System.currentTimeMillis() / 1000).toString(),
                maxConnections = "1"
            )
            _userInfo.value = dummyUserInfo

            // Iniciamos la lógica del temporizador
            viewModelScope.launch {
                val status = authRepository.checkAndInitializeUser()
                if (status is UserStatus.Trial) {
                    // Calculamos el tiempo final absoluto (Ahora + Restante)
                    val endTime = (System.currentTimeMillis() + status.remainingMillis) / 1000
                    startTrialCountdown(endTime)
                } else if (status is UserStatus.TrialExpired) {
                    _trialTimeRemaining.value = "Expirado"
                    // Covers a trial that had already expired when the screen opened.
                    forceLogout() // Si expiró estando en la app, salimos
                }
            }
        } else {
            if (authInfo != null) {
                _userInfo.value = authInfo
            } else {
                // Placeholder so the screen has something to show when no account info is stored;
                // a null username becomes "Desconocido".
                _userInfo.value = UserInfo(
                    username = username ?: "Desconocido", password = "", message = "",
                    auth = 1, status = "Desconocido", expirationDate = null,
                    isTrial = "0", activeCons = "0", createdAt = "0", maxConnections = "0"
                )
            }
            _trialTimeRemaining.value = null
        }
    }

    private fun startTrialCountdown(endTimeSeconds: Long) {
        // Cancelling any earlier loop keeps a single coroutine writing the countdown.
        trialTimerJob?.cancel()
        trialTimerJob = viewModelScope.launch {
            while (isActive) {
                val now = System.currentTimeMillis() / 1000
                val remaining = endTimeSeconds - now

                // Zero or negative remaining time ends the loop after one logout, so forceLogout
                // is not repeated every second.
                if (remaining <= 0) {
                    _trialTimeRemaining.value = "Expirado"
                    forceLogout()
                    break
                }

                // Example: remaining 93,784 s gives d=1, h=7,384/3600=2, m=184/60=3, s=4, shown as
                // "en 1 días 02:03:04".
                val d = remaining / (24 * 3600)
                val h = (remaining % (24 * 3600)) / 3600
                val m = (remaining % 3600) / 60
                val s = remaining % 60

                val timeString = if (d > 0) {
                    "en %d días %02d:%02d:%02d".format(Locale.getDefault(), d, h, m, s)
                } else {
                    "en %02d:%02d:%02d".format(Locale.getDefault(), h, m, s)
                }

                _trialTimeRemaining.value = timeString
                // isActive is checked before each tick, so cancelling the job (onCleared or a new
                // countdown) stops the loop at the next suspension.
                delay(1000)
            }
        }
    }
    
    /**
     * Runs in its own coroutine, so the timer loop can call it and break at once. The credentials
     * are cleared and the periodic sync is cancelled before logoutComplete turns true, so the UI
     * sees a finished logout.
     */
    private fun forceLogout() {
        viewModelScope.launch {
            authRepository.logout()
            sessionManager.clearCredentials()
            WorkManager.getInstance(application).cancelUniqueWork("ContentSyncWorker")
            _logoutComplete.value = true
        }
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled after this as well; the explicit cancel stops the timer job
        // directly.
        trialTimerJob?.cancel()
    }

    private fun observeLastUpdateDate() {
        viewModelScope.launch {
            // Collects for the life of viewModelScope; timestamps are epoch milliseconds, and zero
            // or negative means no sync has run.
            categoryPreferencesRepository.getLastUpdateTimeFlow().collect { timestamp ->
                if (timestamp > 0) {
                    // A new formatter is made for each emission, so no SimpleDateFormat instance
                    // is shared.
                    val sdf = SimpleDateFormat("dd MMM HH:mm", Locale("es", "ES"))
                    _lastUpdateDate.value = sdf.format(Date(timestamp))
                } else {
                    _lastUpdateDate.value = "Nunca"
                }
            }
        }
    }

    /**
     * Returns -1 when the package lookup fails, so any non-negative remote version code then
     * counts as newer.
     */
    private fun getCurrentVersionCode(): Long {
        return try {
            // API 33 and above require the PackageInfoFlags overload.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.packageManager.getPackageInfo(application.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(application.packageName, 0)
            }
            // From API 28 onward longVersionCode is used instead of the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            -1L
        }
    }

    private fun checkForUpdates() {
        val remoteConfig = Firebase.remoteConfig
        // The callback runs asynchronously after construction; if the fetch fails, _updateUrl
        // keeps its previous value.
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val latestVersionCode = remoteConfig.getLong("latest_version_code_mobile")
                val currentVersionCode = getCurrentVersionCode()
                val updateUrl = remoteConfig.getString("update_apk_url_mobile")
                if (latestVersionCode > currentVersionCode && updateUrl.isNotEmpty()) {
                    _updateUrl.value = updateUrl
                } else {
                    _updateUrl.value = null
                }
            }
        }
    }

    fun onLogoutClicked() { forceLogout() }
    /**
     * Only raises the flag; the content sync itself is left to the observer.
     */
    fun onUpdateContentClicked() { _updateRequested.value = true }
    fun onUpdateRequestHandled() { _updateRequested.value = false }

    private fun fetchAllCategoriesAndPreferences() {
        viewModelScope.launch {
            // Hidden IDs are read once here; after that, visibility is tracked in memory through
            // toggleCategoryVisibility.
            val hiddenIds = categoryPreferencesRepository.getHiddenCategoryIds()
            val liveCategories = contentRepository.getAllCategoriesForType("live")
            val movieCategories = contentRepository.getAllCategoriesForType("movie")
            val seriesCategories = contentRepository.getAllCategoriesForType("series")
            // Concatenated in the order live, movie, series. Sorting happens later in
            // categoryPreferences.
            val allCategories = liveCategories + movieCategories + seriesCategories
            val allPreferences = allCategories.map { category ->
                CategoryPreference(
                    categoryId = category.categoryId,
                    categoryName = category.categoryName,
                    type = category.type,
                    isVisible = !hiddenIds.contains(category.categoryId),
                    isAdult = parentalControlManager.isAdultContent(category)
                )
            }
            _allFetchedCategoryPreferences.value = allPreferences
        }
    }

    /**
     * Any string is accepted; a type that matches no category yields an empty list.
     */
    fun selectCategoryType(type: String) { _selectedCategoryType.value = type }

    fun onUpdateIntervalSelected(hours: Int) {
        viewModelScope.launch {
            // Both the chosen interval and the last scheduled interval are saved before the work
            // is enqueued.
            categoryPreferencesRepository.saveAutoUpdateInterval(hours)
            categoryPreferencesRepository.saveLastScheduledInterval(hours)
            autoUpdateIntervalHours.value = hours
            val workManager = WorkManager.getInstance(application)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val newSyncWorkRequest = PeriodicWorkRequest.Builder(ContentSyncWorker::class.java, hours.toLong(), TimeUnit.HOURS).setConstraints(constraints).build()
            // UPDATE changes the existing periodic work under this unique name in place instead of
            // adding a second schedule. WorkManager raises intervals below its 15-minute minimum
            // to that minimum.
            workManager.enqueueUniquePeriodicWork("ContentSyncWorker", ExistingPeriodicWorkPolicy.UPDATE, newSyncWorkRequest)
        }
    }

    /**
     * Persists the change first, then updates the in-memory list so categoryPreferences refreshes
     * without a refetch. Every entry with that ID changes, whatever its type.
     */
    fun toggleCategoryVisibility(categoryId: String, isVisible: Boolean, type: String) {
        viewModelScope.launch {
            if (isVisible) categoryPreferencesRepository.removeHiddenCategory(categoryId)
            else categoryPreferencesRepository.addHiddenCategory(categoryId)
            val currentFullList = _allFetchedCategoryPreferences.value
            val updatedFullList = currentFullList.map { pref ->
                if (pref.categoryId == categoryId) pref.copy(isVisible = isVisible) else pref
            }
            _allFetchedCategoryPreferences.value = updatedFullList
        }
    }

    /**
     * These setters only write to the repository; the exposed flows pick up the new values from
     * the repository flows.
     */
    fun setSortContentByRecent(enabled: Boolean) { viewModelScope.launch { categoryPreferencesRepository.setSortContentByRecent(enabled) } }
    fun setLiveStreamFormat(format: String) { viewModelScope.launch { categoryPreferencesRepository.saveLiveStreamFormat(format) } }
    fun setHomeBackgroundEnabled(enabled: Boolean) { viewModelScope.launch { categoryPreferencesRepository.setHomeBackgroundEnabled(enabled) } }

    /**
     * Does not check a PIN itself; checkPin is a separate call.
     */
    fun unlockContent() {
        parentalControlManager.setMasterUnlocked(true)
        isMasterUnlocked.value = true
    }

    fun lockContentImmediate() {
        parentalControlManager.setMasterUnlocked(false)
        isMasterUnlocked.value = false
    }

    /**
     * Both calls hand the PIN straight to ParentalControlManager.
     */
    fun updatePin(newPin: String) { parentalControlManager.changePin(newPin) }
    fun checkPin(input: String): Boolean { return parentalControlManager.validatePin(input) }
}
