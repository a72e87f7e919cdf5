/*
 * Plays three kinds of content on a media3 player, chosen from navigation arguments in
 * SavedStateHandle: live channels (including exclusive events read from Remote Config), movies and
 * series episodes. loadVideo picks the path and fills the title, URL and WatchProgress flows. For
 * on-demand content it then reads a saved resume position from Firestore into startPosition; this
 * class publishes videoUrl and startPosition as flows but sets no media item on exoPlayer itself.
 * Live playback keeps channelList and currentIndex for zapping, steps through fallback URLs on
 * HTTP errors, and runs a watchdog coroutine that re-prepares the player when the position stops
 * moving. A Player.Listener registered in init routes buffering, track lists and errors back into
 * these flows, and onCleared removes it and releases the player.
 */
package com.cyvabex.ui.player

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.ui.AspectRatioFrameLayout
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.Episode
import com.cyvabex.data.model.ExclusiveEvent
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.DeviceIdProvider
import com.cyvabex.di.SmartPlayerFactory
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Hilt supplies the repositories, the player factory and the SavedStateHandle whose keys
 * (streamId, categoryId, vodId, seriesId, episodeId, videoTitle) decide what loadVideo plays.
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    val contentRepository: ContentRepository,
    private val deviceIdProvider: DeviceIdProvider,
    private val configRepository: ConfigRepository,
    private val savedStateHandle: SavedStateHandle,
    private val playerFactory: SmartPlayerFactory
) : ViewModel() {

    /**
     * Read once at construction. When it is blank, checkSavedProgress skips the Firestore lookup
     * and the start position stays at 0.
     */
    val deviceId: String = deviceIdProvider.getDeviceId()

    private val _videoUrl = MutableStateFlow<String?>(null)
    val videoUrl = _videoUrl.asStateFlow()

    private val _videoTitle = MutableStateFlow<String?>(null)
    val videoTitle = _videoTitle.asStateFlow()

    /**
     * Starts with an empty name, no logo and hidden. showZappingOverlay makes it visible and hides
     * it again after 5 seconds, while the load paths set a hidden entry.
     */
    private val _zappingInfo = MutableStateFlow(ZappingInfo("", null, false))
    val zappingInfo = _zappingInfo.asStateFlow()

    private val _isBuffering = MutableStateFlow(false)
    val isBuffering = _isBuffering.asStateFlow()

    private val _watchProgress = MutableStateFlow<WatchProgress?>(null)
    val watchProgress = _watchProgress.asStateFlow()

    // This will hold the position to start playing from.
    private val _startPosition = MutableStateFlow(0L)
    /**
     * Reset to 0 at the start of every loadVideo and set again by checkSavedProgress once the
     * Firestore read returns, so it can change after videoUrl has already been published.
     */
    val startPosition = _startPosition.asStateFlow()

    private val _episodes = MutableStateFlow<List<Episode>>(emptyList())
    val episodes = _episodes.asStateFlow()

    /**
     * Stays at -1 until a series episode is found; indexOfFirst also yields -1 when episodeId is
     * not in the list.
     */
    private val _currentEpisodeIndex = MutableStateFlow(-1)
    val currentEpisodeIndex = _currentEpisodeIndex.asStateFlow()

    private val _nextEpisode = MutableStateFlow<Episode?>(null)
    val nextEpisode = _nextEpisode.asStateFlow()

    private val _seriesPosterUrl = MutableStateFlow<String?>(null)
    val seriesPosterUrl = _seriesPosterUrl.asStateFlow()

    /**
     * Default used until init overwrites it with the configured continue-watching limit; this
     * class only exposes it.
     */
    private val _historyLimit = MutableStateFlow(20L)
    val historyLimit = _historyLimit.asStateFlow()

    /**
     * True for live channels and exclusive events. It gates the watchdog, the ENDED reconnect and
     * the live branch of handlePlayerError.
     */
    private val _isLiveTv = MutableStateFlow(false)
    val isLiveTv = _isLiveTv.asStateFlow()

    private val _displayError = MutableStateFlow<String?>(null)
    val displayError = _displayError.asStateFlow()

    private val _appLogoUrl = MutableStateFlow<String?>(null)
    val appLogoUrl = _appLogoUrl.asStateFlow()
    
    // Track selection states
    private val _availableAudioTracks = MutableStateFlow<List<AudioTrackInfo>>(emptyList())
    val availableAudioTracks = _availableAudioTracks.asStateFlow()

    private val _availableSubtitleTracks = MutableStateFlow<List<SubtitleTrackInfo>>(emptyList())
    val availableSubtitleTracks = _availableSubtitleTracks.asStateFlow()
    
    private val _selectedAudioTrack = MutableStateFlow<AudioTrackInfo?>(null)
    val selectedAudioTrack = _selectedAudioTrack.asStateFlow()

    private val _selectedSubtitleTrack = MutableStateFlow<SubtitleTrackInfo?>(null)
    val selectedSubtitleTrack = _selectedSubtitleTrack.asStateFlow()

    private val _resizeMode = MutableStateFlow(AspectRatioFrameLayout.RESIZE_MODE_FIT) // 0: Fit, 3: Fill, 4: Zoom
    val resizeMode = _resizeMode.asStateFlow()

    /**
     * Kept so that onCleared can remove the same listener object that setupPlayerListener added.
     */
    private var playerListener: Player.Listener? = null
    private var watchdogJob: Job? = null
    private var zappingOverlayJob: Job? = null
    /**
     * Watchdog state: the last position seen and how many checks in a row it stayed the same.
     * stopWatchdog resets both.
     */
    private var lastPosition = -1L
    private var samePositionCount = 0

    /**
     * Holds the channels used for zapping: either a live category list or exclusive events
     * converted to LiveStream rows. currentIndex points into it and is -1 when the current item
     * was not found.
     */
    var channelList = listOf<LiveStream>()
        private set

    var currentIndex = -1
        private set

    /**
     * Set by zappingChannel and cleared only by onPlayerReady, so every live error before playback
     * becomes ready is treated as a zap failure.
     */
    private var isZapping = false // To distinguish between manual zap and other errors
    private var lastZappingDirection: Int = 0 // Guardar la última dirección de zapping pulsada

    private val db = Firebase.firestore

    private val _currentStreamId = MutableStateFlow<String?>(null)
    val currentStreamId = _currentStreamId.asStateFlow()

    /**
     * Position in liveStreamUrls being tried. handlePlayerError advances it on bad-HTTP errors,
     * and playCurrentLiveUrl reports failure once it reaches the list size.
     */
    private var currentUrlIndex = 0
    private var liveStreamUrls: List<String> = emptyList()

    /**
     * flatMapLatest drops the previous favorite query whenever the stream id changes. Ids with the
     * exclusive_ prefix, and null, report false without asking the repository.
     * WhileSubscribed(5000) keeps the upstream alive for five seconds after the last collector
     * leaves.
     */
    val isCurrentChannelFavorite: StateFlow<Boolean> = _currentStreamId
        .flatMapLatest { streamId ->
            if (streamId != null && !streamId.startsWith("exclusive_")) contentRepository.isFavorite(streamId) else flowOf(false)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Ids of all live favorites as a set, so a channel list can mark favorites without one query
     * per channel.
     */
    val favoriteChannelIds: StateFlow<Set<String>> = contentRepository.getFavoritesByType("live")
        .map { favorites -> favorites.map { it.mediaId }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    /**
     * Created during construction, before init runs, because the listener setup in init calls
     * addListener on it. The flag passed to the factory is whether the navigation arguments carry
     * a streamId.
     */
    val exoPlayer: Player = playerFactory.create(savedStateHandle.get<String>("streamId") != null)

    /**
     * Config values are read first, then the listener is attached, so the player's state and error
     * callbacks are in place before loadVideo publishes any URL.
     */
    init {
        _appLogoUrl.value = configRepository.getAppLogoUrl()
        _historyLimit.value = configRepository.getContinueWatchingLimit()
        setupPlayerListener()
        loadVideo()
    }

    /**
     * Picks one of three paths from the saved-state keys, checked in order: streamId (live or
     * exclusive event), then vodId (movie), then seriesId plus episodeId. If none match, nothing
     * is published. changeEpisode and playNextEpisode call it again after rewriting episodeId.
     */
    private fun loadVideo() {
        _startPosition.value = 0L // Reset start position
        viewModelScope.launch {
            val archiveId = savedStateHandle.get<String>("streamId")
            val archiveCategoryId = savedStateHandle.get<String>("categoryId")
            val movieId = savedStateHandle.get<String>("vodId")
            // seriesId is stored as Int, unlike the other keys. -1 stands for absent and fails the
            // series check below.
            val seriesId = savedStateHandle.get<Int>("seriesId") ?: -1
            val episodeId = savedStateHandle.get<String>("episodeId")
            _videoTitle.value = savedStateHandle.get<String>("videoTitle")

            if (archiveId != null) {
                // Exclusive ids go to Remote Config instead of the channel repository. Both
                // branches end the coroutine through return@launch.
                if (archiveId.startsWith("exclusive_")) {
                    playExclusiveEvent(archiveId)
                } else {
                    playLiveStreamById(archiveId, archiveCategoryId)
                }
                return@launch
            } else if (movieId != null) {
                _currentStreamId.value = null
                _isLiveTv.value = false
                val movie = contentRepository.getVodItem(movieId.toInt())
                _videoTitle.value = movie?.name
                // movie may be null here. The title and image in WatchProgress then fall back to
                // empty strings, and the URL is whatever buildFullVodUrl returns for null.
                _videoUrl.value = contentRepository.buildFullVodUrl(movie)
                // Set initial progress data for the movie
                _watchProgress.value = WatchProgress(
                    contentId = "movie_$movieId", type = "MOVIE",
                    title = movie?.name ?: "", imageUrl = movie?.streamIcon ?: ""
                )
                // Movies pass null as the episode id, so a saved document without an episodeId
                // field compares equal and resumes.
                checkSavedProgress(_watchProgress.value!!.contentId, null)
            } else if (seriesId != -1 && episodeId != null) {
                _currentStreamId.value = null
                _isLiveTv.value = false
                val series = contentRepository.getSeriesDetails(seriesId)
                _seriesPosterUrl.value = series?.info?.backdropPath?.firstOrNull()
                // Seasons are flattened in the order the map yields its values, so episode order
                // and the next-episode choice follow that order.
                val allEpisodes = series?.episodes?.values?.flatten() ?: emptyList()
                _episodes.value = allEpisodes
                _currentEpisodeIndex.value = allEpisodes.indexOfFirst { it.id == episodeId }
                // For an unknown episodeId the index is -1, so next becomes the episode at index 0
                // and current is null. For example, index 4 gives next at index 5, or null past
                // the end.
                _nextEpisode.value = allEpisodes.getOrNull(_currentEpisodeIndex.value + 1)
                val currentEpisode = allEpisodes.getOrNull(_currentEpisodeIndex.value)
                _videoTitle.value = currentEpisode?.title ?: series?.info?.name
                // With no current episode there is no URL, and the title falls back to the series
                // name.
                _videoUrl.value = if (currentEpisode != null) contentRepository.buildFullSeriesUrl(currentEpisode) else null
                // Set episode-specific data for saving progress
                _watchProgress.value = WatchProgress(
                    contentId = "series_$seriesId", type = "SERIES",
                    title = series?.info?.name ?: "", imageUrl = series?.info?.cover ?: "",
                    episodeId = episodeId,
                    episodeNumber = currentEpisode?.episodeNum?.toIntOrNull(), seasonNumber = null, episodeTitle = currentEpisode?.title
                )
                // Progress is keyed by series, not by episode: there is one document per series,
                // and the saved episodeId decides whether to resume.
                checkSavedProgress(_watchProgress.value!!.contentId, episodeId)
            }
        }
    }

    /**
     * Builds the zapping list from a JSON array in Remote Config and plays the event whose id
     * follows the exclusive_ prefix. A blank config, an unknown id or any exception during parsing
     * clears channelList, sets currentIndex to -1 and publishes an error message instead of a URL.
     */
    private suspend fun playExclusiveEvent(archiveId: String) {
        _isLiveTv.value = true
        _watchProgress.value = null
        _currentStreamId.value = archiveId
        try {
            // getString returns the currently active value; this method neither fetches nor
            // activates config.
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val exclusivoJson = remoteConfig.getString("exclusivo_url")
            if (exclusivoJson.isBlank()) {
                channelList = emptyList()
                currentIndex = -1
                _displayError.value = "Configuración de eventos no disponible"
                return
            }
            val type = object : TypeToken<List<ExclusiveEvent>>() {}.type
            val events = Gson().fromJson<List<ExclusiveEvent>>(exclusivoJson, type)
            
            val streamId = archiveId.removePrefix("exclusive_")
            // Exclusive events are turned into LiveStream rows so zapping can use them. The list
            // position becomes streamId, the event id is carried in streamType and the playback
            // URL in epgChannelId, which zappingChannel reads back for the "exclusive_events"
            // category.
            channelList = events.mapIndexed { index, event ->
                LiveStream(
                    streamId = index,
                    name = event.title,
                    streamIcon = event.logoUrl ?: "",
                    streamType = event.id,
                    categoryId = "exclusive_events",
                    epgChannelId = event.streamUrl,
                    num = null
                )
            }
            // Example: exclusive_abc strips to abc. If abc is the third event, currentIndex is 2,
            // which matches its streamId in channelList.
            val eventIndex = events.indexOfFirst { it.id == streamId }
            if (eventIndex != -1) {
                val event = events[eventIndex]
                currentIndex = eventIndex
                _videoUrl.value = event.streamUrl
                _videoTitle.value = event.title
                _zappingInfo.value = ZappingInfo(event.title, event.logoUrl, false)
                // Unlike the live-channel path, the contentId keeps the exclusive_ prefix as
                // given.
                _watchProgress.value = WatchProgress(
                    contentId = archiveId, type = "LIVE", title = event.title,
                    imageUrl = event.logoUrl ?: "", lastWatched = System.currentTimeMillis()
                )
            } else {
                channelList = emptyList()
                currentIndex = -1
                _displayError.value = "Evento exclusivo no encontrado"
            }
        } catch (e: Exception) {
            channelList = emptyList()
            currentIndex = -1
            _displayError.value = "Error al cargar el evento exclusivo"
            Log.e("PlayerViewModel", "Error fetching exclusive event", e)
        }
    }

    /**
     * Rewrites the saved episodeId so that loadVideo, which rereads every key, takes the series
     * path for the new episode; the series details are fetched again.
     */
    fun changeEpisode(episode: Episode) {
        savedStateHandle["episodeId"] = episode.id
        loadVideo()
    }

    /**
     * Runs in its own coroutine. The channel list is reloaded when it is empty or when the
     * requested category differs from the saved one, and the saved category is then updated. From
     * loadVideo both values come from the same key, so only an empty list triggers a reload there.
     */
    private fun playLiveStreamById(archiveId: String, archiveCategoryId: String?) {
        viewModelScope.launch {
            _isLiveTv.value = true
            _watchProgress.value = null
            _currentStreamId.value = archiveId

            if (channelList.isEmpty() || savedStateHandle.get<String>("categoryId") != archiveCategoryId) {
                savedStateHandle["categoryId"] = archiveCategoryId
                channelList = when {
                    // favorites and -1 are reserved values: favorites reads the favorite list,
                    // while null or -1 reads every live stream.
                    archiveCategoryId == "favorites" -> contentRepository.getFavoriteLiveStreams()
                    archiveCategoryId != null && archiveCategoryId != "-1" -> contentRepository.getLiveStreams(archiveCategoryId)
                    else -> contentRepository.getAllLiveStreams()
                }
            }

            // Matches by comparing streamId as text with the argument, so the id must be in its
            // exact decimal form.
            currentIndex = channelList.indexOfFirst { it.streamId.toString() == archiveId }
            if (currentIndex != -1) {
                val channel = channelList[currentIndex]
                _videoTitle.value = channel.name
                _zappingInfo.value = ZappingInfo(channel.name, channel.streamIcon, false)

                // Build the list of URLs with fallbacks
                liveStreamUrls = contentRepository.buildLiveUrlWithFallbacks(archiveId)
                // Each new channel starts at the first URL, so failures on a previous channel do
                // not skip candidates.
                currentUrlIndex = 0
                playCurrentLiveUrl()

                _watchProgress.value = WatchProgress(
                    contentId = "live_${channel.streamId}", type = "LIVE", title = channel.name,
                    imageUrl = channel.streamIcon, lastWatched = System.currentTimeMillis()
                )
            } else {
                // The list stays loaded and currentIndex stays -1, so a later zap of +1 lands on
                // index 0.
                _displayError.value = "Canal no encontrado en la lista."
            }
        }
    }

    /**
     * Publishes the URL at currentUrlIndex and restarts the watchdog for it. When the index has
     * run past the list, or the list is empty, it logs, shows the playback error and stops the
     * watchdog. Example with 3 URLs: indexes 0, 1 and 2 are tried in turn, and index 3 reaches the
     * error branch.
     */
    private fun playCurrentLiveUrl() {
        if (liveStreamUrls.isNotEmpty() && currentUrlIndex < liveStreamUrls.size) {
            val urlToPlay = liveStreamUrls[currentUrlIndex]
            Log.d("PlayerViewModel", "Attempting to play URL (${currentUrlIndex + 1}/${liveStreamUrls.size}): $urlToPlay")
            _videoUrl.value = urlToPlay
            startWatchdog() // Start watchdog for the new URL
        } else {
            Log.e("PlayerViewModel", "All fallback URLs failed for streamId: ${_currentStreamId.value}")
            _displayError.value = "No se puede reproducir el canal."
            stopWatchdog()
        }
    }

    /**
     * Does nothing when there is no next episode, for example after the last one.
     */
    fun playNextEpisode() {
        _nextEpisode.value?.let {
            savedStateHandle["episodeId"] = it.id
            loadVideo()
        }
    }

    /**
     * Reads users_by_device/{deviceId}/watch_progress/{contentId} once. Position and duration are
     * applied only when the stored episodeId equals the one given. A different episode or a
     * missing document sets the start to 0, and on an exception the start keeps the 0 set by
     * loadVideo.
     */
    private fun checkSavedProgress(contentId: String, currentEpisodeId: String?) {
        if (deviceId.isBlank()) return

        viewModelScope.launch {
            try {
                val snapshot = db.collection("users_by_device").document(deviceId).collection("watch_progress").document(contentId).get().await()
                if (snapshot.exists()) {
                    // If it's a series, check if the saved episodeId matches the current one.
                    // If it does, resume. If not, start from the beginning of the new episode.
                    val savedEpisodeId = snapshot.getString("episodeId")
                    if (savedEpisodeId == currentEpisodeId) {
                        val position = snapshot.getLong("position") ?: 0L
                        val duration = snapshot.getLong("duration") ?: 0L
                        _startPosition.value = position // Update the state observed by the UI
                        // copy keeps the fields set in loadVideo and only adds the saved position
                        // and duration. If watchProgress is null it stays null.
                        _watchProgress.value = _watchProgress.value?.copy(position = position, duration = duration) // Also update local state for other calculations
                    } else {
                         _startPosition.value = 0
                    }
                } else {
                    _startPosition.value = 0
                }
            } catch (e: Exception) { /* Ignore errors */ }
        }
    }

    /**
     * Built once from init. Each callback only writes flows or forwards to methods of this class,
     * so player events and the watchdog act on the same state.
     */
    private fun setupPlayerListener() {
        playerListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Any state other than BUFFERING, including READY and ENDED, clears the buffering
                // flag.
                _isBuffering.value = playbackState == Player.STATE_BUFFERING

                // Si estamos en LiveTV y el estado es ENDED,
                // forzamos una re-conexión sin mostrar el diálogo de error.
                if (playbackState == Player.STATE_ENDED && _isLiveTv.value) {
                    Log.d("PlayerViewModel", "Fake EOF detected in Live Stream. Reconnecting...")
                    // Seeking to the default position before prepare restarts from the stream's
                    // default point rather than from where it ended.
                    exoPlayer.seekToDefaultPosition()
                    exoPlayer.prepare()
                    exoPlayer.play()
                }
            }

            override fun onTracksChanged(tracks: Tracks) {
                updateTrackInfo(tracks)
            }

            // Buffering is cleared here as well as in handlePlayerError, which can also be called
            // directly.
            override fun onPlayerError(error: PlaybackException) {
                _isBuffering.value = false
                handlePlayerError(error)
            }
        }
        exoPlayer.addListener(playerListener!!)
    }

    /**
     * Polls every 2 seconds while the job lives, but compares positions only while live, with
     * playWhenReady set, and in READY or BUFFERING. If the position stays the same on two checks
     * in a row, it seeks to the default position and prepares. Example: a check records 10000 ms,
     * the next sees 10000 and counts 1, and the third sees 10000, counts 2 and reconnects, about 4
     * seconds after the last change.
     */
    private fun startWatchdog() {
        stopWatchdog() // Detener cualquier job anterior
        watchdogJob = viewModelScope.launch {
            while (isActive) {
                // Esperar 2 segundos entre comprobaciones
                delay(2000)
                // Solo monitorear si es LiveTV y ExoPlayer dice que está reproduciendo o cargando
                if (_isLiveTv.value && exoPlayer.playWhenReady && (exoPlayer.playbackState == Player.STATE_READY || exoPlayer.playbackState == Player.STATE_BUFFERING)) {
                    val currentPosition = exoPlayer.currentPosition

                    // Si la posición no ha cambiado...
                    if (currentPosition == lastPosition) {
                        samePositionCount++
                        // Si no ha cambiado por 2 comprobaciones seguidas (4 segundos)...
                        if (samePositionCount >= 2) {
                            Log.d("Watchdog", "Stall detected in Live Stream (Tunneling mode). Reconnecting...")
                            // lastPosition is left unchanged, so a stream still stuck at the same
                            // position reconnects again after two more checks.
                            exoPlayer.seekToDefaultPosition()
                            exoPlayer.prepare()
                            samePositionCount = 0 // Resetear después de reconectar
                        }
                    } else {
                        // Si la posición cambió, actualizamos la última conocida y reseteamos el contador
                        lastPosition = currentPosition
                        samePositionCount = 0
                    }
                }
            }
        }
    }

    /**
     * Also resets stall tracking, so the next stream starts from a fresh baseline.
     */
    private fun stopWatchdog() {
        watchdogJob?.cancel()
        watchdogJob = null
        lastPosition = -1L
        samePositionCount = 0
    }

    /**
     * Stops the watchdog first so its loop no longer reads the player, then detaches the listener
     * and releases the player.
     */
    override fun onCleared() {
        super.onCleared()
        stopWatchdog()
        playerListener?.let { exoPlayer.removeListener(it) }
        exoPlayer.release()
    }

    /**
     * Steps currentIndex by direction with wrap-around. With 5 channels, -1 from index 0 gives (0
     * - 1 + 5) % 5 = 4, and +1 from 4 gives 0. Exclusive-event rows publish their stored URL
     * directly, while regular channels go through the fallback URL list. Both branches show the
     * overlay and set a fresh WatchProgress.
     */
    fun zappingChannel(direction: Int) {
        if (channelList.isEmpty()) return
        isZapping = true // Set flag to handle potential errors from this zap
        lastZappingDirection = direction
        currentIndex = (currentIndex + direction + channelList.size) % channelList.size
        val channel = channelList[currentIndex]

        if (channel.categoryId == "exclusive_events") {
            // With an empty fallback list, a bad-HTTP error on an event cannot advance to another
            // URL (0 < 0 fails), so handlePlayerError moves on to its zap retry or restart.
            liveStreamUrls = emptyList()
            currentUrlIndex = 0
            _currentStreamId.value = "exclusive_${channel.streamType}"
            _videoTitle.value = channel.name
            _videoUrl.value = channel.epgChannelId
            showZappingOverlay(channel.name, channel.streamIcon)
            _watchProgress.value = WatchProgress(
                contentId = "exclusive_${channel.streamType}", type = "LIVE", title = channel.name,
                imageUrl = channel.streamIcon, lastWatched = System.currentTimeMillis()
            )
            // Started here directly because this branch skips playCurrentLiveUrl, which otherwise
            // starts it.
            startWatchdog()
        } else {
            _currentStreamId.value = channel.streamId.toString()
            _videoTitle.value = channel.name
            showZappingOverlay(channel.name, channel.streamIcon)
            liveStreamUrls = contentRepository.buildLiveUrlWithFallbacks(channel.streamId.toString())
            currentUrlIndex = 0
            playCurrentLiveUrl()
            _watchProgress.value = WatchProgress(
                contentId = "live_${channel.streamId}", type = "LIVE", title = channel.name,
                imageUrl = channel.streamIcon, lastWatched = System.currentTimeMillis()
            )
        }
    }

    /**
     * The category comes from the channel, so picking a channel from another category reloads
     * channelList for zapping.
     */
    fun selectChannel(channel: LiveStream) {
        playLiveStreamById(channel.streamId.toString(), channel.categoryId)
    }

    /**
     * The timer only changes visibility; the name and logo stay in zappingInfo after the overlay
     * hides.
     */
    private fun showZappingOverlay(name: String, logoUrl: String?) {
        zappingOverlayJob?.cancel()
        zappingOverlayJob = viewModelScope.launch {
            _zappingInfo.value = ZappingInfo(name, logoUrl, true)
            // Each zap cancels the previous timer, so the overlay hides 5 seconds after the last
            // zap.
            delay(5000) // Show for 5 seconds
            _zappingInfo.value = _zappingInfo.value.copy(isVisible = false)
        }
    }

    /**
     * For live content the order is: try the next fallback URL on a bad HTTP status, then repeat
     * the last zap if one is pending, else restart the current stream. Non-live errors only map
     * the error code to a message, and the player is not retried.
     */
    fun handlePlayerError(error: PlaybackException) {
        _isBuffering.value = false
        if (_isLiveTv.value) {
            // 1. Lógica de reintento con URL alternativa (HTTP 4xx/5xx, error 2004); past the last
            // one, playCurrentLiveUrl shows the error
            if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS &&
                currentUrlIndex < liveStreamUrls.size) {
                currentUrlIndex++
                Log.d("PlayerViewModel", "Playback failed. Trying next URL.")
                playCurrentLiveUrl()
                return
            }

            // 2. Reintento durante el zapping
            if (isZapping) {
                // Re-utilizar el último comando de cambio de canal pendiente
                zappingChannel(lastZappingDirection)
                // A zap retry moves one more channel in the same direction rather than back to the
                // failed one, and isZapping stays true until onPlayerReady.
                return
            }

            // 3. Reiniciar siempre ante error si estamos en vivo
            Log.d("PlayerViewModel", "Error in Live Stream. Attempting to restart...")
            // Restarts the same URL from its default position without changing currentUrlIndex.
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
        } else {
            // Logic for VOD/Series errors
            _displayError.value = when (error.errorCode) {
                PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> "Fuente no encontrada (404)"
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> "Sin conexión a internet"
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED -> "Formato no compatible"
                else -> "Error del servidor"
            }
        }
    }

    /**
     * Clears the zap flag, so later errors go to a restart instead of another zap, and hides any
     * error message.
     */
    fun onPlayerReady() {
        isZapping = false // Reset flag on successful playback
        _displayError.value = null // Limpiar error
        if (_isLiveTv.value) {
            // El watchdog se inicia en playCurrentLiveUrl
        }
    }

    /**
     * Live mode and the index bounds are checked inside the coroutine, so a -1 or out-of-range
     * index returns without touching favorites.
     */
    fun toggleFavoriteCurrentChannel() {
        viewModelScope.launch {
            if (!_isLiveTv.value || currentIndex < 0 || currentIndex >= channelList.size) {
                return@launch
            }
            val currentChannel = channelList[currentIndex]
            contentRepository.toggleFavorite(
                mediaId = currentChannel.streamId.toString(),
                mediaName = currentChannel.name ?: "Canal Desconocido",
                type = "live"
            )
        }
    }

    /**
     * Stores the favorite under type live, the same type that favoriteChannelIds reads.
     */
    fun toggleFavorite(channel: LiveStream) {
        viewModelScope.launch {
            contentRepository.toggleFavorite(
                mediaId = channel.streamId.toString(),
                mediaName = channel.name ?: "Canal Desconocido",
                type = "live"
            )
        }
    }

    suspend fun getChannelCategories(): List<Category> = contentRepository.getCategories("live")

    suspend fun getAllLiveChannels(): List<LiveStream> = contentRepository.getAllLiveStreams()
    
    /**
     * Rebuilds both lists from scratch on every track change and leaves out unsupported tracks.
     * Example: a third supported audio track with no label or language is named Audio 3 and gets
     * language und. If several tracks of one type report selected, the last one seen wins.
     */
    private fun updateTrackInfo(tracks: Tracks) {
        val audioTracks = mutableListOf<AudioTrackInfo>()
        val subtitleTracks = mutableListOf<SubtitleTrackInfo>()
        var selectedAudio: AudioTrackInfo? = null
        var selectedSubtitle: SubtitleTrackInfo? = null
        
        for (trackGroup in tracks.groups) {
            when (trackGroup.type) {
                C.TRACK_TYPE_AUDIO -> {
                    for (i in 0 until trackGroup.length) {
                        val format = trackGroup.getTrackFormat(i)
                        if (trackGroup.isTrackSupported(i)) {
                            val trackInfo = AudioTrackInfo(
                                name = format.label ?: format.language ?: "Audio ${audioTracks.size + 1}",
                                language = format.language ?: "und",
                                trackGroup = trackGroup.mediaTrackGroup,
                                trackIndex = i
                            )
                            audioTracks.add(trackInfo)
                            
                            if (trackGroup.isTrackSelected(i)) {
                                selectedAudio = trackInfo
                            }
                        }
                    }
                }
                C.TRACK_TYPE_TEXT -> {
                    for (i in 0 until trackGroup.length) {
                        val format = trackGroup.getTrackFormat(i)
                        if (trackGroup.isTrackSupported(i)) {
                            val trackInfo = SubtitleTrackInfo(
                                name = format.label ?: format.language ?: "Subtítulos ${subtitleTracks.size + 1}",
                                language = format.language ?: "und",
                                trackGroup = trackGroup.mediaTrackGroup,
                                trackIndex = i
                            )
                            subtitleTracks.add(trackInfo)
                            
                            if (trackGroup.isTrackSelected(i)) {
                                selectedSubtitle = trackInfo
                            }
                        }
                    }
                }
            }
        }
        
        _availableAudioTracks.value = audioTracks
        _availableSubtitleTracks.value = subtitleTracks
        _selectedAudioTrack.value = selectedAudio
        _selectedSubtitleTrack.value = selectedSubtitle
    }
    
    /**
     * setOverrideForType replaces any existing audio override. selectedAudioTrack is not set here;
     * it follows when onTracksChanged runs updateTrackInfo.
     */
    fun selectAudioTrack(track: AudioTrackInfo) {
        val trackSelectionOverride = TrackSelectionOverride(
            track.trackGroup,
            track.trackIndex
        )
        
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
            .buildUpon()
            .setOverrideForType(trackSelectionOverride)
            .build()
    }
    
    /**
     * Re-enables the text type in the same build, since disableSubtitles turns it off. The
     * selection is also published immediately instead of waiting for onTracksChanged.
     */
    fun selectSubtitleTrack(track: SubtitleTrackInfo) {
        val trackSelectionOverride = TrackSelectionOverride(
            track.trackGroup,
            track.trackIndex
        )
        
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
            .buildUpon()
            .setOverrideForType(trackSelectionOverride)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .build()
            
        _selectedSubtitleTrack.value = track
    }
    
    /**
     * Clears the text overrides and disables the text type, so a later selectSubtitleTrack has to
     * re-enable it.
     */
    fun disableSubtitles() {
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
            .buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .build()
            
        _selectedSubtitleTrack.value = null
    }

    /**
     * Stores the value as given, without checking it; the initial value is an
     * AspectRatioFrameLayout resize-mode constant.
     */
    fun setResizeMode(mode: Int) {
        _resizeMode.value = mode
    }

}
