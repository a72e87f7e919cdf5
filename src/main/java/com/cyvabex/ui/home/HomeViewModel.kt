/*
 * Drives the home screen. It exposes menu, category, focus, account and carousel state as
 * StateFlows, and rebuilds the content rows whenever the selected menu, favourites, watch history,
 * sync status, sort preference, exclusive events or selected category change. Construction starts
 * coroutines that sync the catalogue, mirror favourites and history, read remote config and
 * account data, and load exclusive events. Focus changes are debounced and drive one preview
 * player that plays live items. A player listener and a position watchdog restart that player when
 * a live preview ends, fails or stalls, and onCleared releases it.
 */
package com.cyvabex.ui.home

import android.app.Application
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.cyvabex.data.model.ExclusiveEvent
import com.cyvabex.data.model.HistoryItem
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.network.ApiService
import com.cyvabex.data.repository.AuthRepository
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.HistoryRepository
import com.cyvabex.data.repository.UserStatus
import com.cyvabex.data.session.SessionManager
import com.cyvabex.utils.NetworkConnectivityObserver
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest

/**
 * Hilt builds this class and injects every dependency. Several state fields are internal rather
 * than private, so code in the same module can reach them. This instance is passed to helper
 * objects in contentRows, init, forceContentUpdate, loadInitialContent and collectFavorites.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val application: Application,
    internal val contentRepository: ContentRepository,
    private val historyRepository: HistoryRepository,
    internal val sessionManager: SessionManager,
    private val apiService: ApiService,
    internal val categoryPreferencesRepository: CategoryPreferencesRepository,
    private val configRepository: ConfigRepository,
    internal val authRepository: AuthRepository,
    private val networkObserver: NetworkConnectivityObserver,
    private val playerFactory: com.cyvabex.di.SmartPlayerFactory
) : ViewModel() {

    // UI State
    internal val _selectedMenu = MutableStateFlow("live") // Default to Live TV
    /**
     * Because it starts at "live", the first contentRows pass builds live rows. For the same
     * reason, updateCarouselForMenu picks the mixed recent list until another content menu is
     * chosen.
     */
    val selectedMenu = _selectedMenu.asStateFlow()

    internal val _lastContentMenu = MutableStateFlow("live") // Never "more", always "movie", "series", or "live"
    /**
     * selectCategory and updateCarouselForMenu read this instead of selectedMenu. Opening "more"
     * or a utility menu therefore keeps the category memory and carousel of the content menu shown
     * last.
     */
    val lastContentMenu = _lastContentMenu.asStateFlow()

    /**
     * Null means no category is chosen. For live rows, null also decides whether the groups are
     * narrowed to those with us_mirror set (see buildApiContentRows).
     */
    internal val _selectedCategoryName = MutableStateFlow<String?>(null)
    val selectedCategoryName = _selectedCategoryName.asStateFlow()

    /**
     * The debounced collector in init reacts to this value by loading details and starting or
     * stopping the live preview. The player listener and the watchdog also read it to decide
     * whether to reconnect.
     */
    internal val _focusedItem = MutableStateFlow<HomeContentItem?>(null)
    val focusedItem = _focusedItem.asStateFlow()

    /**
     * setFocusedItem sets this to null for movies and series, so the previous title's details are
     * never shown against a newly focused one.
     */
    internal val _focusedItemDetails = MutableStateFlow<DetailedItemInfo?>(null)
    val focusedItemDetails = _focusedItemDetails.asStateFlow()

    // Featured Carousel items
    private val _featuredMovies = MutableStateFlow<List<VodItem>>(emptyList())
    /**
     * Filled only by updateCarouselForMenu from the three recent lists below. It stays empty until
     * enrichCarouselContent has run at least once.
     */
    val featuredMovies = _featuredMovies.asStateFlow()
    
    // Separate StateFlows for recent movies and series
    private val _recentMovies = MutableStateFlow<List<VodItem>>(emptyList())
    /**
     * Series are stored here already converted by toVodItem, so the carousel only handles VodItem.
     * _recentAll holds up to 15 of the newest movies and series together.
     */
    private val _recentSeries = MutableStateFlow<List<VodItem>>(emptyList())
    private val _recentAll = MutableStateFlow<List<VodItem>>(emptyList())

    // Loading and status
    internal val _loadingStatus = MutableStateFlow<LoadingStatus?>(null)
    /**
     * Holds the latest status emitted by syncAllContent, or null when no progress should be shown.
     * It is also a contentRows input, so every emitted status schedules a debounced row rebuild.
     */
    val loadingStatus = _loadingStatus.asStateFlow()

    internal val _isInitialLoad = MutableStateFlow(true)
    /**
     * Set to false in onCompletion of the uncached sync in loadInitialContent and in
     * forceContentUpdate, on success and on failure alike.
     */
    val isInitialLoad = _isInitialLoad.asStateFlow()

    internal val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Cleared at the start of each load. On failure it gets a fixed Spanish prefix followed by the
     * exception message, which may itself be null.
     */
    val errorMessage = _errorMessage.asStateFlow()

    private val _xtreamUser = MutableStateFlow<String?>(null)
    /**
     * Seeded from the saved username in init. It is later replaced by the server's username, by
     * "Prueba" for the demo user, or by the stored username when falling back to local data.
     */
    val xtreamUser = _xtreamUser.asStateFlow()

    private val _appName = MutableStateFlow<String?>(null)
    val appName: StateFlow<String?> = _appName.asStateFlow()

    private val _appLogoUrl = MutableStateFlow<String?>(null)
    val appLogoUrl: StateFlow<String?> = _appLogoUrl.asStateFlow()

    private val _hasUpdateAvailable = MutableStateFlow(false)
    /**
     * True only when remote config reports a newer version code together with a non-empty update
     * URL (see fetchRemoteConfig).
     */
    val hasUpdateAvailable: StateFlow<Boolean> = _hasUpdateAvailable.asStateFlow()

    internal val _expirationDate = MutableStateFlow<String?>(null)
    /**
     * Holds display text, not a parseable date: a dd/MM/yy date, an "HHh MMm" trial remainder, or
     * one of the literals "Vitalicio", "N/A" or "Expirado".
     */
    val expirationDate: StateFlow<String?> = _expirationDate.asStateFlow()

    private val _accountStatus = MutableStateFlow<String?>(null)
    val accountStatus: StateFlow<String?> = _accountStatus.asStateFlow()

    /**
     * Matches five terminal statuses case-insensitively, and a null status maps to false. For
     * example, "EXPIRED" gives true and "Active" gives false. The result has an initial value of
     * false until the map first emits.
     */
    val isAccountExpired: StateFlow<Boolean> = _accountStatus.map { status ->
        val lower = status?.lowercase() ?: ""
        lower == "expired" || lower == "disabled" || lower == "cancelled" || lower == "canceled" || lower == "terminated"
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    private val _lastFocusedItemId = MutableStateFlow<String?>(null)
    val lastFocusedItemId: StateFlow<String?> = _lastFocusedItemId.asStateFlow()

    fun setLastFocusedItemId(itemId: String?) {
        _lastFocusedItemId.value = itemId
    }

    private val _isExpirationNear = MutableStateFlow(false)
    /**
     * Written only by checkExpirationStatus, which runs only for accounts with a non-zero numeric
     * expiry.
     */
    val isExpirationNear: StateFlow<Boolean> = _isExpirationNear.asStateFlow()

    /**
     * Rewritten every second by startTrialCountdown as "HHh MMm SSs". Nothing in this class writes
     * it for accounts that are not the demo user.
     */
    internal val _trialTimeRemaining = MutableStateFlow<String?>(null)
    val trialTimeRemaining: StateFlow<String?> = _trialTimeRemaining.asStateFlow()

    /**
     * Kept so that a new countdown cancels the previous one, instead of two loops writing the same
     * flows.
     */
    private var trialTimerJob: Job? = null

    // Manejo de eventos exclusivos
    private val _exclusiveEvents = MutableStateFlow<List<ExclusiveEvent>>(emptyList())
    /**
     * Filled by checkAndGetExclusiveEvents. As a contentRows input, each change rebuilds the live
     * rows with the exclusive row on top. playLivePreview also reads it to resolve stream URLs for
     * ids starting with "exclusive_".
     */
    val exclusiveEvents: StateFlow<List<ExclusiveEvent>> = _exclusiveEvents.asStateFlow()

    private val _exclusiveEventsTitle = MutableStateFlow<String>("EVENTOS EXCLUSIVOS")
    /**
     * Replaced by the remote "eventos_name" value when that value is not blank.
     */
    val exclusiveEventsTitle: StateFlow<String> = _exclusiveEventsTitle.asStateFlow()

    private val _exclusiveEventsImg = MutableStateFlow<String?>(null)
    /**
     * Null when the remote "exclusivo_img" value is blank.
     */
    val exclusiveEventsImg: StateFlow<String?> = _exclusiveEventsImg.asStateFlow()

    private val _showExclusiveEventsModal = MutableStateFlow<Boolean>(false)
    val showExclusiveEventsModal: StateFlow<Boolean> = _showExclusiveEventsModal.asStateFlow()

    fun setShowExclusiveEventsModal(show: Boolean) {
        _showExclusiveEventsModal.value = show
    }

    internal val _logoutTrigger = MutableStateFlow(false)
    /**
     * Set to true once, by the trial countdown two seconds after expiry. Nothing in this class
     * sets it back to false.
     */
    val logoutTrigger: StateFlow<Boolean> = _logoutTrigger.asStateFlow()

    /**
     * Focus saved before the exclusive-event placeholder takes over; restorePreExclusiveItem
     * writes it back.
     */
    private var preExclusiveFocusedItem: HomeContentItem? = null

    /**
     * A call made while the "exclusive_transition" placeholder is focused leaves the saved value
     * as it is. Repeated calls therefore keep the item that was focused before the placeholder.
     */
    fun savePreExclusiveItem() {
        if (_focusedItem.value?.type != "exclusive_transition") {
            preExclusiveFocusedItem = _focusedItem.value
        }
    }

    /**
     * Writes straight to _focusedItem and bypasses setFocusedItem, so the per-menu last items and
     * the details reset are untouched. The debounced collector in init still reacts. If nothing
     * was saved, focus becomes null.
     */
    fun restorePreExclusiveItem() {
        _focusedItem.value = preExclusiveFocusedItem
    }

    /**
     * Starts as true, so the UI assumes a connection until the observer emits.
     */
    val isNetworkAvailable: StateFlow<Boolean> = networkObserver.observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Days before expiry at which isExpirationNear turns true. fetchRemoteConfig replaces it only
     * with positive values. An account check that finishes before remote config arrives uses this
     * default of 5.
     */
    private var expirationAlertDays: Long = 5L

    // Favoritos en tiempo real
    internal val _movieFavorites = MutableStateFlow<Set<String>>(emptySet())
    internal val _seriesFavorites = MutableStateFlow<Set<String>>(emptySet())
    internal val _liveFavorites = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Watch history per type, copied from the repository flows in collectHistory and read by
     * buildHistoryContentRows through historyFlow.
     */
    internal val _movieHistory = MutableStateFlow<List<HistoryItem>>(emptyList())
    internal val _seriesHistory = MutableStateFlow<List<HistoryItem>>(emptyList())
    internal val _liveHistory = MutableStateFlow<List<HistoryItem>>(emptyList())

    /**
     * Bundles the three favourite sets into one Triple, so contentRows gets them as one input. A
     * change to any single set emits a new Triple carrying all three.
     */
    private val favoritesFlow: Flow<Triple<Set<String>, Set<String>, Set<String>>> =
        combine(_movieFavorites, _seriesFavorites, _liveFavorites) { movieFavs, seriesFavs, liveFavs ->
            Triple(movieFavs, seriesFavs, liveFavs)
        }

    /**
     * Same bundling for the three history lists. No value is emitted until each history flow has
     * produced at least one list.
     */
    private val historyFlow: Flow<Triple<List<HistoryItem>, List<HistoryItem>, List<HistoryItem>>> =
        combine(_movieHistory, _seriesHistory, _liveHistory) { movieHist, seriesHist, liveHist ->
            Triple(movieHist, seriesHist, liveHist)
        }

    /**
     * Initial value is true until the preference is read. True keeps each category's repository
     * order; false sorts the movie and series rows by title in buildApiContentRows.
     */
    private val sortContentByRecent: StateFlow<Boolean> =
        categoryPreferencesRepository.isSortContentByRecentEnabled()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    // Content Lists (Rows)
    val contentRows: StateFlow<List<ContentRow>> = combineTransform<Any?, List<ContentRow>>(
        _selectedMenu,
        favoritesFlow,
        historyFlow,
        loadingStatus,
        sortContentByRecent,
        _exclusiveEvents, // rebuilds the live rows when the events arrive after them
        _selectedCategoryName // the live rows filter their groups by the selected category
    ) { values -> HomeViewModelCombineTransform(this@HomeViewModel)(this, values) }
    .debounce(250) // Prevent heavy operations lag during aggressive navigation up-down keys
    .flowOn(kotlinx.coroutines.Dispatchers.Default)
    .stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    /**
     * The single preview player, reused for every live preview for the whole life of the
     * ViewModel. onCleared releases it, so it must not be touched after that.
     */
    val exoPlayer = playerFactory.create(isPreview = true).apply {
        volume = 1.0f
    }

    /**
     * Kept so onCleared can detach exactly the listener added in setupPlayerListener.
     */
    private var playerListener: Player.Listener? = null

    /**
     * Called once from init, before any preview starts. Both callbacks act only while a live item
     * is focused; when a movie, series or nothing is focused, an ended or failed player is left
     * alone.
     */
    private fun setupPlayerListener() {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    // Si el stream en vivo dice que terminó (EOF falso), lo reiniciamos de inmediato
                    val focused = _focusedItem.value
                    if (focused != null && focused.type == "live") {
                        android.util.Log.d("HomeViewModel", "Fake EOF detected in Live Stream Preview. Reconnecting...")
                        // Seek, prepare and play reopen the media item already set on the player
                        // rather than resolving a new URL, so a URL that is dead stays selected.
                        exoPlayer.seekToDefaultPosition()
                        exoPlayer.prepare()
                        exoPlayer.play()
                    }
                }
            }

            override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
                // Si ocurre algún error de red o formato, volvemos a conectar de forma automática
                val focused = _focusedItem.value
                if (focused != null && focused.type == "live") {
                    android.util.Log.d("HomeViewModel", "Error in Live Stream Preview. Attempting to restart...")
                    // There is no play() call here. Playback resumes after prepare only as far as
                    // playWhenReady, set to true in playLivePreview, still holds.
                    exoPlayer.seekToDefaultPosition()
                    exoPlayer.prepare()
                }
            }
        }
        exoPlayer.addListener(listener)
        playerListener = listener
    }

    private var watchdogJob: Job? = null
    /**
     * Starts at -1, a value a real position does not take, so the first reading after a reset
     * never counts as a stall.
     */
    private var lastPosition: Long = -1L
    /**
     * Counts consecutive 4-second checks in which the position did not move.
     */
    private var samePositionCount = 0

    /**
     * Calls stopWatchdog first, so at most one watchdog loop runs and the stall counters restart
     * from zero.
     */
    private fun startWatchdog() {
        stopWatchdog()
        watchdogJob = viewModelScope.launch {
            while (coroutineContext.isActive) {
                delay(4000) // Revisar cada 4 segundos
                val focused = _focusedItem.value
                val currentMenu = _selectedMenu.value
                // This set is the same list of menus for which selectMenu stops the preview. While
                // one of them is open, the loop keeps running but never touches the player.
                val isForbidden = currentMenu in setOf("history", "settings", "favorites", "search", "agenda", "movie", "series")

                if (!isForbidden && focused != null && focused.type == "live") {
                    // Only READY and BUFFERING are checked. IDLE and ENDED are left to the
                    // listener or to a new playLivePreview.
                    if (exoPlayer.playbackState == Player.STATE_READY || exoPlayer.playbackState == Player.STATE_BUFFERING) {
                        val currentPos = exoPlayer.currentPosition
                        android.util.Log.d("PreviewWatchdog", "Current position: $currentPos, Last position: $lastPosition, Stall count: $samePositionCount")
                        
                        // Example: readings 1000, 1000 and 1000 at three 4-second ticks. The first
                        // differs from -1 and is stored. The second raises the count to 1 and the
                        // third to 2, which triggers the reconnect and resets the count.
                        if (currentPos == lastPosition) {
                            samePositionCount++
                            if (samePositionCount >= 2) {
                                // Se detectó un congelamiento por más de 8 segundos, forzamos la reconexión
                                android.util.Log.d("PreviewWatchdog", "Stall detected in Live Stream Preview. Reconnecting...")
                                exoPlayer.seekToDefaultPosition()
                                exoPlayer.prepare()
                                samePositionCount = 0
                            }
                        } else {
                            lastPosition = currentPos
                            samePositionCount = 0
                        }
                    }
                }
            }
        }
    }

    /**
     * Besides cancelling the loop, it resets both counters, so a later start never compares
     * against a stale position.
     */
    private fun stopWatchdog() {
        watchdogJob?.cancel()
        watchdogJob = null
        lastPosition = -1L
        samePositionCount = 0
    }

    /**
     * Clearing the media items leaves nothing to resume, so resumePreview always goes through
     * playLivePreview to load a URL again.
     */
    internal fun stopPreviewPlayer() {
        stopWatchdog()
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
    }

    /**
     * Resolves a URL first and only then replaces the current preview. If no URL is found, nothing
     * changes and any stream already playing keeps going. Exclusive ids are resolved against the
     * loaded events; other ids take the first candidate from buildLiveUrlWithFallbacks, and an
     * empty list counts as no URL.
     */
    internal suspend fun playLivePreview(streamId: String) {
        try {
            val streamUrl = if (streamId.startsWith("exclusive_")) {
                val eventId = streamId.removePrefix("exclusive_")
                _exclusiveEvents.value.find { it.id == eventId }?.streamUrl
            } else {
                contentRepository.buildLiveUrlWithFallbacks(streamId).firstOrNull()
            }
            if (streamUrl != null) {
                // stopPreviewPlayer also cancels the watchdog, which is why startWatchdog is
                // called again after playback is set up.
                stopPreviewPlayer()
                val mediaItem = MediaItem.fromUri(streamUrl)
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
                startWatchdog() // Start the monitoring watchdog
            }
        } catch (e: Exception) {
            // Silently handle
        }
    }

    /**
     * Acts only for a focused live item whose player is neither playing nor buffering. It then
     * reloads the stream from scratch through playLivePreview instead of calling play on the old
     * item.
     */
    fun resumePreview() {
        val focused = _focusedItem.value
        if (focused != null && focused.type == "live") {
            if (!exoPlayer.isPlaying && exoPlayer.playbackState != Player.STATE_BUFFERING) {
                viewModelScope.launch {
                    playLivePreview(focused.id)
                }
            }
        }
    }

    /**
     * Does nothing without a focused item. A missing title is sent as "Unknown". Neither the
     * focused item nor its isFavorite flag is changed here.
     */
    fun toggleFavoriteFocusedItem() {
        val item = _focusedItem.value ?: return
        viewModelScope.launch {
            contentRepository.toggleFavorite(item.id, item.title ?: "Unknown", item.type)
        }
    }

    /**
     * Stops the watchdog and detaches the listener before release, so neither touches the player
     * after it has been released.
     */
    override fun onCleared() {
        super.onCleared()
        stopWatchdog()
        playerListener?.let { exoPlayer.removeListener(it) }
        exoPlayer.release()
    }

    /**
     * Unlike the startup path, this sync runs with pruning enabled. onCompletion runs on success
     * and on failure and comes before catch. _isInitialLoad is therefore cleared and
     * finishForceContentUpdate runs before any error message is set.
     */
    fun forceContentUpdate() {
        viewModelScope.launch {
            _errorMessage.value = null
            contentRepository.syncAllContent(performPruning = true)
                .onEach { _loadingStatus.value = it }
                .onCompletion { _isInitialLoad.value = false; finishForceContentUpdate(this@HomeViewModel) }
                .catch { _errorMessage.value = "Error al actualizar: ${it.message}" }
                .collect()
        }
    }

    /**
     * setupPlayerListener runs before the collectors start, so the first live preview is already
     * guarded. The remaining calls only launch coroutines, and their results can arrive in any
     * order.
     */
    init {
        setupPlayerListener()
        // Shows the saved username at once; fetchUserAccountInfo may replace it later.
        _xtreamUser.value = sessionManager.getUsername()
        loadInitialContent()
        collectFavorites()
        collectHistory()
        fetchRemoteConfig()
        fetchUserAccountInfo()
        checkAndGetExclusiveEvents()
        
        // Collecting here keeps a subscriber attached for the ViewModel's lifetime. The
        // WhileSubscribed sharing of contentRows therefore never times out, and rows keep
        // rebuilding while no screen observes them.
        viewModelScope.launch {
            contentRows.collect(ContentRowsCollector(this@HomeViewModel))
        }

        viewModelScope.launch {
            _focusedItem.collect { item ->
                android.util.Log.e("DIAGNOSTIC_CAPTURE", ">>>>>> focusedItem in ViewModel updated to: [type=${item?.type}, id=${item?.id}, title=${item?.title}]")
            }
        }

        viewModelScope.launch {
            // A debounce of 400 ms plus collectLatest means only the focus that holds still is
            // handled. If A, B and C are focused within 400 ms, only C is processed. If D arrives
            // while C's details or preview are still loading, the work for C is cancelled.
            _focusedItem.debounce(400L).collectLatest { item ->
                // Cargar detalles de la película o serie seleccionada
                loadPreviewDetails(item)

                if (item?.type == "live") {
                    // Started before playLivePreview. When a URL is found, playLivePreview
                    // restarts the watchdog anyway; when no URL is found, this watchdog still
                    // watches whatever the player holds.
                    startWatchdog()
                    playLivePreview(item.id)
                } else {
                    stopWatchdog()
                }
            }
        }
    }

    /**
     * Uses the cache flag to choose between two paths. Without a primed cache, a full sync runs
     * with visible progress. With a primed cache, the carousel is filled from the local database
     * at once and a silent sync follows in a child coroutine.
     */
    private fun loadInitialContent() {
        viewModelScope.launch {
            _errorMessage.value = null
            try {
                val isPrimed = contentRepository.isCachePrimed()
                
                if (!isPrimed) {
                    // Primera vez o caché limpio: mostrarLoader y cargar todo desde el servidor
                    contentRepository.syncAllContent(performPruning = false)
                        .onEach { _loadingStatus.value = it }
                        .onCompletion {
                            // Runs for success and failure alike: the loader is hidden and the
                            // initial-load flag cleared before the helper receives the completion
                            // cause, which is null on success.
                            _loadingStatus.value = null
                            _isInitialLoad.value = false
                            HomeViewModelLoadInitialCompletion(this@HomeViewModel)(this, it)
                        }
                        .catch {
                            // Runs after onCompletion, so the loader is already hidden and only
                            // the error message is new.
                            _loadingStatus.value = null
                            _errorMessage.value = "Error al cargar contenido: ${it.message}"
                        }
                        .collect()
                } else {
                    // Caché existente: enriquecer carrusel con datos de DB local instantáneamente
                    enrichCarouselContent() 
                    
                    // Es acceso continuo, enriquecer los extras sin mostrar pantalla de carga
                    launch {
                        // Verificación de pre-caché
                        val newestMovie = _recentMovies.value.firstOrNull()
                        // _recentMovies was filled from the local database just before. An empty
                        // list, or a newest movie without an added value, makes the carousel
                        // rebuild once the background sync completes, whether or not that sync
                        // fails.
                        if (newestMovie == null || newestMovie.added == null) {
                            contentRepository.syncAllContent(performPruning = false)
                                .onCompletion {
                                    enrichCarouselContent()
                                }
                                .collect()
                        } else {
                            // Statuses are dropped, so a primed cache never shows the loading
                            // screen during this sync.
                            contentRepository.syncAllContent(performPruning = false).collect { }
                        }
                    }
                }
            } catch (e: Exception) {
                // Hides any loader and reports errors thrown while checking the cache or enriching
                // the carousel.
                _loadingStatus.value = null
                _errorMessage.value = "Error inesperado: ${e.message}"
            }
        }
    }

    /**
     * Reads the remote config values that are active at this moment and does not fetch first.
     * Events are published only when the first event's stream answers a ping; otherwise a forced
     * fetch is tried.
     */
    private fun checkAndGetExclusiveEvents() {
        viewModelScope.launch {
            try {
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                val jsonUrl = remoteConfig.getString("exclusivo_url")
                val title = remoteConfig.getString("eventos_name")
                // A blank remote value keeps the default title.
                _exclusiveEventsTitle.value = title.ifBlank { "EVENTOS EXCLUSIVOS" }
                val imgUrl = remoteConfig.getString("exclusivo_img")
                _exclusiveEventsImg.value = imgUrl.ifBlank { null }

                if (jsonUrl.isBlank()) {
                    _exclusiveEvents.value = emptyList()
                    return@launch
                }
                
                val type = object : TypeToken<List<ExclusiveEvent>>() {}.type
                // The config value itself is parsed as a JSON array of ExclusiveEvent. Invalid
                // JSON throws and ends up in the outer catch, and the event list keeps its
                // previous value.
                val events: List<ExclusiveEvent> = Gson().fromJson(jsonUrl, type)

                // An empty array publishes an empty list, so no exclusive row is built.
                if (events.isEmpty()) {
                    _exclusiveEvents.value = emptyList()
                    return@launch
                }

                // Validar la URL de stream del evento mediante ping (StreamUrl, no JsonUrl)
                val testUrl = events.first().streamUrl
                // Only the first event's streamUrl is pinged, and that result decides for the
                // whole list. Any exception during the ping counts as unreachable.
                val isReachable = try {
                    val response = apiService.pingUrl(testUrl)
                    response.isSuccessful
                } catch (e: Exception) {
                    false
                }

                if (isReachable) {
                    _exclusiveEvents.value = events
                } else {
                    // Ping fallido: forzar nuevo fetch de Remote Config y verificar
                    android.util.Log.d("HomeViewModel", "Ping failed, forcing Remote Config fetch...")
                    // fetch(0L) asks for values with no cache age allowed, and activate makes them
                    // readable. The new array is then published without another ping. If the fetch
                    // fails, the list keeps its previous value.
                    remoteConfig.fetch(0L).addOnCompleteListener { fetchTask ->
                        if (fetchTask.isSuccessful) {
                            remoteConfig.activate().addOnCompleteListener {
                                val newJsonUrl = remoteConfig.getString("exclusivo_url")
                                if (newJsonUrl.isNotBlank()) {
                                    val newEvents: List<ExclusiveEvent> = Gson().fromJson(newJsonUrl, type)
                                    _exclusiveEvents.value = newEvents
                                } else {
                                    _exclusiveEvents.value = emptyList()
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("HomeViewModel", "Error in checkAndGetExclusiveEvents: ${e.message}")
            }
        }
    }

    /**
     * Does nothing when the value is unchanged. Otherwise the category is stored and remembered
     * for the content menu in effect. For example, choosing "Drama" while "more" is open after
     * movies records it as lastMovieCategory.
     */
    fun selectCategory(categoryName: String?) {
        if (_selectedCategoryName.value != categoryName) {
            _selectedCategoryName.value = categoryName
            val effectiveMenu = if (_selectedMenu.value == "more") _lastContentMenu.value else _selectedMenu.value
            when (effectiveMenu) {
                "movie" -> lastMovieCategory = categoryName
                "series" -> lastSeriesCategory = categoryName
                "live" -> lastLiveCategory = categoryName
            }
        }
    }

    /**
     * Every non-null item except the "exclusive_transition" placeholder is remembered under its
     * type, so selectMenu can restore it later. Exclusive events are built with type "live", so
     * they are remembered as lastLiveItem.
     */
    fun setFocusedItem(item: HomeContentItem?) {
        _focusedItem.value = item
        
        // Al enfocar una película o serie se resetean los detalles hasta cargar los nuevos.
        if (item?.type == "movie" || item?.type == "series") {
            _focusedItemDetails.value = null
        }

        if (item != null && item.type != "exclusive_transition") {
            when (item.type) {
                "movie" -> lastMovieItem = item
                "series" -> lastSeriesItem = item
                "live" -> lastLiveItem = item
            }
        }
    }

    /**
     * Per-menu memory of the last category and focused item, written by selectCategory and
     * setFocusedItem and read back by selectMenu.
     */
    private var lastMovieCategory: String? = null
    private var lastSeriesCategory: String? = null
    private var lastLiveCategory: String? = null
    private var lastMovieItem: HomeContentItem? = null
    private var lastSeriesItem: HomeContentItem? = null
    private var lastLiveItem: HomeContentItem? = null

    /**
     * Does nothing when the menu is already selected. Example: live to movie sets both menus to
     * "movie", restores the movie category and item, stops the preview and shows recent movies.
     * Then movie to "more" changes only selectedMenu, and the carousel stays on movies.
     */
    fun selectMenu(menu: String) {
        if (_selectedMenu.value != menu) {
            val previousContentMenu = _lastContentMenu.value
            
            if (menu == "more") {
                // "more" changes only the selected menu. Content memory, focus and the preview are
                // left as they are.
                _selectedMenu.value = menu
            } else {
                _selectedMenu.value = menu
                // Utility menus are never stored as the last content menu, so returning from them
                // keeps the previous carousel and category memory.
                if (menu !in setOf("history", "settings", "favorites", "search", "agenda")) {
                    _lastContentMenu.value = menu
                }
                
                // Si se selecciona un menú de contenido diferente al anterior, restaurar su última categoría y item
                if (previousContentMenu != menu && menu !in setOf("history", "settings", "favorites", "search", "agenda")) {
                    when (menu) {
                        "movie" -> {
                            _selectedCategoryName.value = lastMovieCategory
                            _focusedItem.value = lastMovieItem
                        }
                        "series" -> {
                            _selectedCategoryName.value = lastSeriesCategory
                            _focusedItem.value = lastSeriesItem
                        }
                        "live" -> {
                            _selectedCategoryName.value = lastLiveCategory
                            _focusedItem.value = lastLiveItem
                        }
                        else -> {
                            // Reached for any other content menu name. There is no memory for it,
                            // so category and focus are cleared.
                            _selectedCategoryName.value = null
                            _focusedItem.value = null
                        }
                    }
                }
                
                if (menu in setOf("history", "settings", "favorites", "search", "agenda", "movie", "series")) {
                    // The same menus disable the watchdog check, so no live preview keeps playing
                    // behind them.
                    stopPreviewPlayer()
                }
            }
            // Runs for every menu change. Because it keys on the last content menu, utility menus
            // and "more" leave the carousel unchanged.
            updateCarouselForMenu()
        }
    }


    /**
     * Picks the PackageManager and versionCode calls that match the running API level. It returns
     * -1 when the package cannot be found.
     */
    private fun getCurrentVersionCode(): Long {
        return try {
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                application.packageManager.getPackageInfo(
                    application.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(application.packageName, 0)
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            -1L
        }
    }

    /**
     * Work happens in the Task completion listener once fetchAndActivate completes. A failed task
     * leaves the name, logo, alert days and update flag at their current values.
     */
    private fun fetchRemoteConfig() {
        viewModelScope.launch {
            try {
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        _appName.value = remoteConfig.getString("app_name")
                        _appLogoUrl.value = remoteConfig.getString("app_logo")
                        
                        val alertDays = remoteConfig.getLong("expiration_alert_days")
                        // Zero or negative values, including a missing key, keep the current alert
                        // window.
                        if (alertDays > 0) {
                            expirationAlertDays = alertDays
                        }

                        val latestVersionCode = remoteConfig.getLong("latest_version_code_mobile")
                        val updateUrl = remoteConfig.getString("update_apk_url_mobile")
                        
                        // Example: installed 12, remote 13 and a non-empty URL give true. Remote
                        // 12 gives false. If the installed code reads as -1, any remote code of 0
                        // or more with a URL gives true.
                        if (latestVersionCode > getCurrentVersionCode() && updateUrl.isNotEmpty()) {
                            _hasUpdateAvailable.value = true
                        } else {
                            _hasUpdateAvailable.value = false
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    /**
     * Returns quietly when any saved credential is missing. The demo user's remaining time comes
     * from authRepository. Other users are checked against the server, and an HTTP error or
     * exception falls back to the stored user info.
     */
    private fun fetchUserAccountInfo() {
        viewModelScope.launch {
            try {
                val serverUrl = sessionManager.getServerUrl() ?: return@launch
                val username = sessionManager.getUsername() ?: return@launch
                val password = sessionManager.getPassword() ?: return@launch

                val demoConfig = configRepository.getDemoUser()
                // The demo account is recognised only by its username matching the configured demo
                // user.
                if (username == demoConfig) {
                    _xtreamUser.value = "Prueba"
                    // Obtener el tiempo dinámico restante desde el repositorio
                    val status = authRepository.checkAndInitializeUser()
                    when (status) {
                        is UserStatus.Trial -> {
                            // Converts the remaining milliseconds into an absolute end time in
                            // seconds, so the countdown stays right however late each tick runs.
                            val timeEndSecs = (System.currentTimeMillis() + status.remainingMillis) / 1000
                            startTrialCountdown(timeEndSecs)
                            
                            // Example: 5,400,000 ms gives 90 total minutes and 1 hour, and 90 % 60
                            // gives 30, so the text is "01h 30m". Hours are not wrapped, so 30
                            // hours show as "30h".
                            val totalMinutes = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(status.remainingMillis)
                            val hours = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(status.remainingMillis)
                            val minutes = totalMinutes % 60
                            _expirationDate.value = String.format(java.util.Locale.getDefault(), "%02dh %02dm", hours, minutes)
                        }
                        else -> {
                            _expirationDate.value = "Expirado"
                        }
                    }
                    _accountStatus.value = "Active"
                } else {
                    // The endpoint is the saved server URL with "/player_api.php" appended;
                    // credentials are passed as arguments.
                    val response = apiService.authenticate("$serverUrl/player_api.php", username, password)
                    if (response.isSuccessful) {
                        val auth = response.body()
                        val userInfoDto = auth?.userInfo
                        if (userInfoDto != null) {
                            // Active requires auth to differ from 0 and a status other than
                            // "Expired" in any letter case. Other statuses, such as "Disabled",
                            // still pass here, and isAccountExpired then reports them.
                            val isActive = userInfoDto.auth != 0 && 
                                          !userInfoDto.status.equals("Expired", ignoreCase = true)
                            
                            // An inactive account is shown as expired. When stored info exists, a
                            // copy with auth 0 and status "Expired" is saved with the same
                            // credentials. It returns before the fresh server data would be saved.
                            if (!isActive) {
                                _accountStatus.value = "Expired"
                                _expirationDate.value = "Expirado"
                                // Update session manager to keep it synced
                                val currentSaved = authRepository.getUserInfo()
                                if (currentSaved != null) {
                                    sessionManager.saveCredentials(serverUrl, username, password, currentSaved.copy(auth = 0, status = "Expired"))
                                }
                                return@launch
                            }

                            _xtreamUser.value = userInfoDto.username
                            _accountStatus.value = userInfoDto.status
                            
                            val expTimestampStr = userInfoDto.expirationDate
                            // The expiry is a Unix time in seconds sent as a string. "0" is shown
                            // as "Vitalicio", a non-numeric value or null as "N/A", and any other
                            // number as a local dd/MM/yy date.
                            if (expTimestampStr != null) {
                                val expTimestamp = expTimestampStr.toLongOrNull()
                                if (expTimestamp != null) {
                                    if (expTimestamp == 0L) {
                                        _expirationDate.value = "Vitalicio"
                                    } else {
                                        val dateMillis = expTimestamp * 1000
                                        val date = Date(dateMillis)
                                        val format = SimpleDateFormat("dd/MM/yy", Locale.getDefault())
                                        format.timeZone = TimeZone.getDefault()
                                        _expirationDate.value = format.format(date)

                                        // Only finite, numeric expiries reach the near-expiry
                                        // check; the other cases leave isExpirationNear as it was.
                                        checkExpirationStatus(expTimestamp)
                                    }
                                } else {
                                    _expirationDate.value = "N/A"
                                }
                            } else {
                                _expirationDate.value = "N/A"
                            }
                            
                            // Save user session to storage for other parts of the app to access instantly
                            sessionManager.saveCredentials(serverUrl, username, password, userInfoDto)
                        } else {
                            // A successful response without user info is treated like an expired
                            // account.
                            _accountStatus.value = "Expired"
                            _expirationDate.value = "Expirado"
                            val currentSaved = authRepository.getUserInfo()
                            if (currentSaved != null) {
                                sessionManager.saveCredentials(serverUrl, username, password, currentSaved.copy(auth = 0, status = "Expired"))
                            }
                        }
                    } else if (response.code() in 401..403) {
                        // Codes 401 to 403 count as rejected credentials and mark the account
                        // expired, as for a null user info.
                        _accountStatus.value = "Expired"
                        _expirationDate.value = "Expirado"
                        val currentSaved = authRepository.getUserInfo()
                        if (currentSaved != null) {
                            sessionManager.saveCredentials(serverUrl, username, password, currentSaved.copy(auth = 0, status = "Expired"))
                        }
                    } else {
                        // HTTP failed -> Fall back on local database info
                        val savedInfo = authRepository.getUserInfo()
                        if (savedInfo != null) {
                            _xtreamUser.value = savedInfo.username
                            if (savedInfo.auth == 0 || savedInfo.status.equals("Expired", ignoreCase = true)) {
                                _accountStatus.value = "Expired"
                                _expirationDate.value = "Expirado"
                            } else {
                                _accountStatus.value = savedInfo.status
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Fall back on local database info
                val savedInfo = authRepository.getUserInfo()
                if (savedInfo != null) {
                    _xtreamUser.value = savedInfo.username
                    if (savedInfo.auth == 0 || savedInfo.status.equals("Expired", ignoreCase = true)) {
                        _accountStatus.value = "Expired"
                        _expirationDate.value = "Expirado"
                    } else {
                        _accountStatus.value = savedInfo.status
                    }
                }
            }
        }
    }

    /**
     * Recomputes the remaining time from the wall clock every second instead of counting ticks. On
     * reaching zero it marks the account expired, shows a toast, waits two seconds, raises the
     * logout trigger and ends.
     */
    private fun startTrialCountdown(endTimeSeconds: Long) {
        trialTimerJob?.cancel()
        trialTimerJob = viewModelScope.launch {
            while (isActive) {
                val nowSeconds = System.currentTimeMillis() / 1000
                val diffSeconds = endTimeSeconds - nowSeconds

                // Also covers an end time already in the past: the first tick expires at once.
                if (diffSeconds <= 0) {
                    _trialTimeRemaining.value = "00h 00m 00s"
                    _accountStatus.value = "Expired"
                    _expirationDate.value = "Expirado"
                    
                    android.widget.Toast.makeText(
                        application,
                        "⏳ Caducó el tiempo de tu cliente de prueba",
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                    
                    // Disparar evento de cierre de sesión segundos después
                    delay(2000)
                    _logoutTrigger.value = true
                    break
                } else {
                    // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01h
                    // 02m 05s".
                    val hours = diffSeconds / 3600
                    val minutes = (diffSeconds % 3600) / 60
                    val seconds = diffSeconds % 60
                    _trialTimeRemaining.value = String.format(java.util.Locale.getDefault(), "%02dh %02dm %02ds", hours, minutes, seconds)
                }
                delay(1000L)
            }
        }
    }

    /**
     * Example with the default 5 days: the threshold is 432,000,000 ms. Three days left,
     * 259,200,000 ms, gives true. An expiry already passed (0 or less) or exactly 5 days away
     * gives false.
     */
    private fun checkExpirationStatus(expirationTimestampSeconds: Long) {
        val nowMillis = System.currentTimeMillis()
        val expirationMillis = expirationTimestampSeconds * 1000L
        val millisRemaining = expirationMillis - nowMillis

        // Alerta si menos de X días restantes (pero todavía activa)
        val daysThresholdMillis = expirationAlertDays * 24L * 60L * 60L * 1000L
        _isExpirationNear.value = millisRemaining in 1 until daysThresholdMillis
    }

    /**
     * One coroutine per type, so each favourite flow is collected independently; the collectors
     * receive this instance.
     */
    private fun collectFavorites() {
        viewModelScope.launch {
            contentRepository.getFavoritesByType("movie").collect(HomeViewModelMovieFavoritesCollector(this@HomeViewModel))
        }
        viewModelScope.launch {
            contentRepository.getFavoritesByType("series").collect(HomeViewModelSeriesFavoritesCollector(this@HomeViewModel))
        }
        viewModelScope.launch {
            contentRepository.getFavoritesByType("live").collect(HomeViewModelLiveFavoritesCollector(this@HomeViewModel))
        }
    }

    /**
     * Each history flow replaces its whole list on every emission; contentRows then sees the
     * change through historyFlow.
     */
    private fun collectHistory() {
        viewModelScope.launch {
            historyRepository.getHistory("movie").collect { list ->
                _movieHistory.value = list
            }
        }
        viewModelScope.launch {
            historyRepository.getHistory("series").collect { list ->
                _seriesHistory.value = list
            }
        }
        viewModelScope.launch {
            historyRepository.getHistory("live").collect { list ->
                _liveHistory.value = list
            }
        }
    }

    /**
     * Parses the "yyyy-MM-dd" form in the default locale and time zone. Null, unparsable text and
     * a null parse result all give 0, which sorts last in the descending orders that use it.
     */
    private fun dateStringToTimestamp(dateString: String?): Long {
        if (dateString == null) return 0L
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            sdf.parse(dateString)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Prefers the added field, read as seconds and converted to milliseconds (for example "120"
     * becomes 120000). Otherwise it falls back to the release date.
     */
    internal fun getTimestamp(item: VodItem): Long {
        val addedSec = item.added?.toLongOrNull()
        if (addedSec != null) return addedSec * 1000
        return dateStringToTimestamp(item.releaseDate)
    }

    /**
     * Same rule for series, using lastModified in place of added.
     */
    internal fun getSeriesTimestamp(item: SeriesItem): Long {
        val lastModSec = item.lastModified?.toLongOrNull()
        if (lastModSec != null) return lastModSec * 1000
        return dateStringToTimestamp(item.releaseDate)
    }

    /**
     * Runs on Dispatchers.Default. It ranks the 15 newest movies and the 15 newest series from the
     * local database and fetches backdrops in parallel for those without one. It then builds the
     * movie, series and mixed lists and refreshes the carousel.
     */
    internal suspend fun enrichCarouselContent() {
        withContext(Dispatchers.Default) {
            // 1. Process Movies
            val topMovies = contentRepository.getAllVodItems()
                .sortedWith(compareByDescending<VodItem> { getTimestamp(it) }.thenByDescending { it.streamId })
                .take(15)

            // Only items without a backdrop are enriched
            val enrichedMovies = topMovies.filter { it.backdropPath.isNullOrEmpty() }
                .map { item ->
                    async {
                        // Failed lookups become null through getOrNull and are dropped, so those
                        // movies keep their database values. The added value from the info
                        // response wins only when present.
                        contentRepository.getMovieInfoWithError(item.streamId, "movie").getOrNull()?.let { info ->
                            item.copy(
                                backdropPath = info.backdropPath,
                                added = info.added ?: item.added
                            )
                        }
                    }
                }.awaitAll().filterNotNull()
            
            // Keeps the ranking order of topMovies, takes the enriched copy where one exists, and
            // forces type "movie" on every entry.
            val finalMovies = topMovies.map { item ->
                (enrichedMovies.find { it.streamId == item.streamId } ?: item).copy(type = "movie")
            }
            _recentMovies.value = finalMovies

            // 2. Process Series
            val topSeries = contentRepository.getAllSeriesItems()
                .sortedWith(compareByDescending<SeriesItem> { getSeriesTimestamp(it) }.thenByDescending { it.seriesId })
                .take(15)
                
            // Info is fetched only for series without a backdrop. Failed lookups are dropped.
            val seriesResponses = topSeries.filter { it.backdropPath.isNullOrEmpty() }
                .map { item ->
                    async {
                        contentRepository.getMovieInfoWithError(item.seriesId, "series").getOrNull()
                    }
                }.awaitAll().filterNotNull()

            // Responses are matched by the name in their info, not by id. A series whose name
            // matches no response, or whose response has no backdrop, stays unchanged.
            val enrichedSeries = topSeries.map { item ->
                val response = seriesResponses.find { it.info.name == item.name }
                if (response != null && response.info.backdropPath != null) {
                    item.copy(backdropPath = response.info.backdropPath)
                } else {
                    item
                }
            }
            val finalSeries = enrichedSeries.map { it.toVodItem() }
            _recentSeries.value = finalSeries

            // 3. Process Mix (All)
            val mix = (_recentMovies.value + _recentSeries.value)
                .sortedByDescending { 
                    // Sort key in milliseconds: added as seconds times 1000, or the release date
                    // when added is missing, non-numeric or 0.
                    val ts = it.added?.toLongOrNull() ?: 0L
                    if (ts == 0L) dateStringToTimestamp(it.releaseDate) else ts * 1000
                }
                .distinctBy { it.type to it.streamId }
                .take(15)
            // Up to 30 candidates are sorted, reduced to one entry per type and id, and cut to 15.
            _recentAll.value = mix

            // Trigger carousel update based on current selection
            updateCarouselForMenu()
        }
    }

    /**
     * Keys on the last content menu, not the selected one. "live" shows the mixed list, and any
     * other value clears the carousel.
     */
    private fun updateCarouselForMenu() {
        val menu = _lastContentMenu.value
        _featuredMovies.value = when (menu) {
            "movie" -> _recentMovies.value
            "series" -> _recentSeries.value
            "live" -> _recentAll.value
            else -> emptyList()
        }
    }

    /**
     * Maps a series onto the movie model so the carousel and the mix sort use one type. The cover
     * serves as both cover and icon, and lastModified fills added.
     */
    private fun SeriesItem.toVodItem(): VodItem = VodItem(
        streamId = this.seriesId,
        name = this.name,
        cover = this.cover,
        streamIcon = this.cover,
        plot = this.plot,
        cast = this.cast,
        director = this.director,
        genre = this.genre,
        releaseDate = this.releaseDate,
        rating = this.rating,
        categoryId = this.categoryId,
        backdropPath = this.backdropPath,
        added = this.lastModified,
        type = "series"
    )

    /**
     * Builds the rows for one content menu. Live rows start with the exclusive row, followed by
     * one row per channel group. Movie and series rows come one per category. Groups and
     * categories are loaded in parallel, but rows keep their source order.
     */
    internal suspend fun buildApiContentRows(
        menuType: String,
        movieFavs: Set<String>,
        seriesFavs: Set<String>,
        liveFavs: Set<String>,
        sortByRecent: Boolean
    ): List<ContentRow> = coroutineScope {
        val rows = mutableListOf<ContentRow>()

        if (menuType == "live") {
            // The exclusive row is first and uses the remote title. Its ids carry the "exclusive_"
            // prefix that playLivePreview recognises.
            if (_exclusiveEvents.value.isNotEmpty()) {
                val exclusiveItems = _exclusiveEvents.value.map { event ->
                    HomeContentItem(
                        id = "exclusive_${event.id}",
                        title = event.title,
                        imageUrl = event.coverUrl,
                        type = "live",
                        rating = null,
                        isFavorite = false,
                        categoryId = "exclusive"
                    )
                }
                rows.add(ContentRow(title = _exclusiveEventsTitle.value, items = exclusiveItems))
            }

            val groupsFirst = contentRepository.getAndSetCheckGroupsFirst()
            val groups = contentRepository.getLiveStreamsWithCategory(menuType)

            val specialMirror = "MIRROR"
            // With no category selected, all groups are kept when the flag is true; otherwise only
            // us_mirror groups remain. Any selected category keeps every group.
            val filteredGroups = if (_selectedCategoryName.value == null) {
                if (groupsFirst) groups else groups.filter { it.us_mirror }
            } else {
                groups
            }

            // Filled only after all async results are awaited, from one coroutine, so the parallel
            // tasks never write to it.
            val catMap = mutableMapOf<String, List<HomeContentItem>>()
            
            coroutineScope {
                filteredGroups.map { group ->
                    async {
                        val catName = group.name
                            ?: "Sin categoria"
                        
                        // Groups whose name contains "MIRROR" are skipped while there are no live
                        // favourites.
                        if (catName.contains(specialMirror, ignoreCase = true) && liveFavs.isEmpty()) {
                            return@async null
                        }

                        val catId = group.categoryId
                        val items = contentRepository.getChannelsFromDb(catId)
                        if (items.isNotEmpty()) {
                            // Scoring example: a name containing "US|" in a category id containing
                            // "+" scores 3. The same name in a plain category scores 2, and any
                            // other channel scores 0 or 1.
                            val scoredItems = items.map { item ->
                                var score = if (item.name.contains("US|", ignoreCase = true)) 2 else 0
                                if (item.categoryId.contains("+")) score += 1
                                item to score
                            }
                            // Names containing "US_MIRROR" come first, then higher scores, then
                            // names in alphabetical order.
                            val sortedItems = scoredItems.sortedWith(
                                compareByDescending<Pair<LiveStream, Int>> { it.first.name.contains("US_MIRROR", ignoreCase = true) }
                                    .thenByDescending { it.second }
                                    .thenBy { it.first.name }
                            ).map { it.first }

                            val isGrupoUSM = catName.equals("GRUPO 01 - USM", ignoreCase = true)
                            val isFavs = catName.equals("MIS FAVORITOS", ignoreCase = true)
                            val isLatin = catName.contains("LATIN", ignoreCase = true)
                            // Only used for the "GRUPO 01 - USM" group. The filter is "MISR|" for
                            // a us_mirror group when the flag is false and either there are no
                            // live favourites or the name is not "TV EN VIVO"; otherwise it is
                            // "US|".
                            val filterUs = if ((group.us_mirror && !groupsFirst) && (liveFavs.isEmpty() || catName != "TV EN VIVO")) "MISR|" else "US|"
                            // The checks run in order: exact "GRUPO 01 - USM", then exact "MIS
                            // FAVORITOS", then any name containing "LATIN". Other groups keep
                            // every sorted channel.
                            val finalItems = when {
                                isGrupoUSM -> {
                                    sortedItems.filter {
                                        it.name.contains(filterUs, ignoreCase = true)
                                    }
                                }
                                isFavs -> {
                                    // Uses the stream's own isFavorite field, not the liveFavs set
                                    // used for the isFavorite flag below.
                                    sortedItems.filter { it.isFavorite }
                                }
                                isLatin -> {
                                    // Keeps only channels whose category id differs from the
                                    // group's own id.
                                    sortedItems.filter { item -> item.categoryId != catId }
                                }
                                else -> sortedItems
                            }
                            if (finalItems.isNotEmpty()) {
                                val filteredItems = finalItems.map { item ->
                                    HomeContentItem(
                                        id = item.streamId.toString(),
                                        title = item.name,
                                        imageUrl = item.streamIcon,
                                        type = "live",
                                        isFavorite = liveFavs.contains(item.streamId.toString()),
                                        categoryId = catId
                                    )
                                }
                                return@async group to filteredItems
                            }
                        }
                        return@async null
                    }
                }.awaitAll()
            }.forEach { result ->
                if (result != null) {
                    val group = result.first
                    val filteredItems = result.second
                    val catId = group.categoryId
                    val catName = group.name
                    // Example: id "7" and name "Sports" give the key "-7Sports" for a us_mirror
                    // group when the flag is false, and "7+Sports" otherwise. The second loop
                    // below rebuilds the key the same way.
                    if (group.us_mirror && !groupsFirst) {
                        catMap["-" + catId + catName] = filteredItems
                    } else {
                        catMap[catId + "+" + catName] = filteredItems
                    }
                }
            }
            // Rows are appended in filteredGroups order, not in completion order. Groups that were
            // skipped or ended up empty have no map entry and produce no row.
            filteredGroups.forEach { group ->
                val catId = group.categoryId
                val catName = group.name
                val rowItems = if (group.us_mirror && !groupsFirst) { catMap["-" + catId + catName] } else { catMap[catId + "+" + catName]  }
                if (rowItems != null) {
                    // A group without a name gets the row title "Sin categoria".
                    val rowTitle = catName ?: "Sin categoria"
                    rows.add(ContentRow(title = rowTitle, items = rowItems))
                }
            }

        } else {
            val groupsFirst = contentRepository.getAndSetCheckGroupsFirst()
            val categoriesRaw = if (menuType == "movie") contentRepository.getMovieCategories() else contentRepository.getSeriesCategories()
            // When the flag is true, categories whose name contains "US|" come first, then all
            // sorted by name. Otherwise the repository order is kept.
            val categories = if (groupsFirst) {
                categoriesRaw.sortedWith(
                    compareByDescending<com.cyvabex.data.model.Category> { it.categoryName.contains("US|", ignoreCase = true) }
                        .thenBy { it.categoryName }
                )
            } else {
                categoriesRaw
            }
            
            coroutineScope {
                categories.map { category ->
                    async {
                        val categoryName = category.categoryName
                        // Categories whose name contains "USM" in any case never produce a row.
                        if (categoryName.contains("USM", ignoreCase = true)) return@async null
                        
                        val categoryId = category.categoryId

                        // Movie tiles prefer the cover over the stream icon; series tiles use the
                        // cover only.
                        val items = when (menuType) {
                            "movie" -> {
                                contentRepository.getVodStreamsFromDb(categoryId).map { item ->
                                    HomeContentItem(
                                        id = item.streamId.toString(),
                                        title = item.name,
                                        imageUrl = item.cover ?: item.streamIcon,
                                        type = "movie",
                                        rating = item.rating,
                                        isFavorite = movieFavs.contains(item.streamId.toString()),
                                        categoryId = categoryId
                                    )
                                }
                            }
                            "series" -> {
                                contentRepository.getSeriesItemsFromDb(categoryId).map { item ->
                                    HomeContentItem(
                                        id = item.seriesId.toString(),
                                        title = item.name,
                                        imageUrl = item.cover,
                                        type = "series",
                                        rating = item.rating,
                                        isFavorite = seriesFavs.contains(item.seriesId.toString()),
                                        categoryId = categoryId
                                    )
                                }
                            }
                            else -> emptyList()
                        }

                        // Empty categories give null and are dropped after awaitAll, so the
                        // surviving rows keep category order.
                        return@async if (items.isNotEmpty()) {
                            val sortedItems = if (sortByRecent) {
                                items
                            } else {
                                items.sortedBy { it.title }
                            }
                            val rowTitle = categoryName.ifEmpty { "Sin categoria" }
                            ContentRow(title = rowTitle, items = sortedItems)
                        } else {
                            null
                        }
                    }
                }.awaitAll()
            }.filterNotNull().forEach { rows.add(it) }
        }
        rows
    }

    /**
     * Builds up to three rows in a fixed order: live channels, movies, series. Ids without a
     * matching record give no tile, and a row with no tiles is omitted.
     */
    internal suspend fun buildFavoriteContentRows(
        movieFavs: Set<String>, 
        seriesFavs: Set<String>, 
        liveFavs: Set<String>
    ): List<ContentRow> {
        val rows = mutableListOf<ContentRow>()

        // 0. Live TV Favorites (Top row)
        buildLiveFavoritesRow(liveFavs)?.let { rows.add(it) }

        // 1. Movie Favorites
        if (movieFavs.isNotEmpty()) {
            // Non-numeric favourite IDs and IDs that are not found are dropped silently.
            val items = movieFavs.mapNotNull { id ->
                contentRepository.getVodItem(id.toIntOrNull() ?: return@mapNotNull null)?.let { item ->
                    HomeContentItem(
                        id = item.streamId.toString(),
                        title = item.name,
                        imageUrl = item.cover ?: item.streamIcon,
                        type = "movie",
                        rating = item.rating,
                        isFavorite = true,
                        categoryId = "favorites"
                    )
                }
            }
            if (items.isNotEmpty()) {
                rows.add(ContentRow("Peliculas Favoritas", items))
            }
        }

        // 2. Series Favorites
        if (seriesFavs.isNotEmpty()) {
            val items = seriesFavs.mapNotNull { id ->
                contentRepository.getSeriesItem(id.toIntOrNull() ?: return@mapNotNull null)?.let { item ->
                    HomeContentItem(
                        id = item.seriesId.toString(),
                        title = item.name,
                        imageUrl = item.cover,
                        type = "series",
                        rating = item.rating,
                        isFavorite = true,
                        categoryId = "favorites"
                    )
                }
            }
            if (items.isNotEmpty()) {
                rows.add(ContentRow("Series Favoritas", items))
            }
        }

        return rows
    }

    /**
     * Returns null for an empty set, or when none of the ids resolves to a stream. The lookup uses
     * the string id directly, with no numeric conversion.
     */
    internal suspend fun buildLiveFavoritesRow(liveFavs: Set<String>): ContentRow? {
        if (liveFavs.isEmpty()) return null
        val items = liveFavs.mapNotNull { id ->
            contentRepository.getLiveStream(id)?.let { item ->
                HomeContentItem(
                    id = item.streamId.toString(),
                    title = item.name,
                    imageUrl = item.streamIcon,
                    type = "live",
                    isFavorite = true,
                    categoryId = "favorites"
                )
            }
        }
        return if (items.isNotEmpty()) ContentRow("Mis Canales Favoritos", items) else null
    }

    /**
     * Builds up to three rows in the order live, movies, series. Titles and images come from the
     * history entry, while category and rating come from the current catalogue. Entries missing
     * from the catalogue are dropped.
     */
    internal suspend fun buildHistoryContentRows(
        movieHist: List<HistoryItem>,
        seriesHist: List<HistoryItem>,
        liveHist: List<HistoryItem>,
        movieFavs: Set<String>,
        seriesFavs: Set<String>,
        liveFavs: Set<String>
    ): List<ContentRow> {
        val rows = mutableListOf<ContentRow>()

        if (liveHist.isNotEmpty()) {
            // A history entry survives only if its stream still exists. The category is taken from
            // the stream.
            val items = liveHist.mapNotNull { item ->
                contentRepository.getLiveStream(item.id)?.let { stream ->
                    HomeContentItem(
                        id = item.id,
                        title = item.title,
                        imageUrl = item.imageUrl,
                        type = "live",
                        isFavorite = liveFavs.contains(item.id),
                        seriesId = item.seriesId,
                        categoryId = stream.categoryId
                    )
                }
            }
            if (items.isNotEmpty()) {
                rows.add(ContentRow("TV en Vivo Reciente", items))
            }
        }

        if (movieHist.isNotEmpty()) {
            // Non-numeric ids and movies no longer in the catalogue are dropped. The rating comes
            // from the current catalogue entry.
            val items = movieHist.mapNotNull { item ->
                contentRepository.getVodItem(item.id.toIntOrNull() ?: return@mapNotNull null)?.let { vod ->
                    HomeContentItem(
                        id = item.id,
                        title = item.title,
                        imageUrl = item.imageUrl,
                        type = "movie",
                        rating = vod.rating,
                        isFavorite = movieFavs.contains(item.id),
                        seriesId = item.seriesId,
                        categoryId = vod.categoryId
                    )
                }
            }
            if (items.isNotEmpty()) {
                rows.add(ContentRow("Películas Vistas Recientemente", items))
            }
        }

        if (seriesHist.isNotEmpty()) {
            // Entries without a seriesId are dropped. The favourite check uses the seriesId, while
            // the tile keeps the history entry's own id.
            val items = seriesHist.mapNotNull { item ->
                val seriesId = item.seriesId
                if (seriesId != null) {
                    contentRepository.getSeriesItem(seriesId)?.let { series ->
                        HomeContentItem(
                            id = item.id,
                            title = item.title,
                            imageUrl = item.imageUrl,
                            type = "series",
                            rating = series.rating,
                            isFavorite = seriesFavs.contains(seriesId.toString()),
                            seriesId = seriesId,
                            categoryId = series.categoryId
                        )
                    }
                } else null
            }
            if (items.isNotEmpty()) {
                rows.add(ContentRow("Series Vistas Recientemente", items))
            }
        }

        return rows
    }
}
