package com.cyvabex.ui.player

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Pantalla principal del reproductor.
 * Estructura:
 * - Box raíz con fondo negro
 * - AndroidView con PlayerView de ExoPlayer
 * - Overlays de zapping, título, controles en vivo y menú superior
 * - PlayerErrorScreen cuando hay un error de reproducción
 */
@Composable
fun PlayerScreen(
    navController: NavController,
    viewModel: PlayerViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val activity = context as? Activity
    
    // Force Landscape Logic
    DisposableEffect(Unit) {
        // The orientation in effect before entry is saved so that onDispose can restore it. If the
        // context is not an Activity, both steps do nothing. If no value was saved, the screen
        // falls back to SCREEN_ORIENTATION_UNSPECIFIED.
        val originalOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        
        onDispose {
            activity?.requestedOrientation = originalOrientation ?: android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
    val videoUrl by viewModel.videoUrl.collectAsState()
    val contentTitle by viewModel.videoTitle.collectAsState()
    val isLiveTv by viewModel.isLiveTv.collectAsState()
    val favoriteChannelIds by viewModel.favoriteChannelIds.collectAsState()
    val currentStreamId by viewModel.currentStreamId.collectAsState()

    val appLogoUrl by viewModel.appLogoUrl.collectAsState()
    
    val zappingInfo by viewModel.zappingInfo.collectAsState()
    val isBuffering by viewModel.isBuffering.collectAsState()

    val playerError by viewModel.displayError.collectAsState()

    // Panel de selección de canal
    var showChannelOverlay by remember { mutableStateOf(false) }
    var toastMessage by remember { mutableStateOf<String?>(null) }
    
    // Panel de Ajustes
    var showSettingsPanel by remember { mutableStateOf(false) }
    
    // Series: watch progress and next episode overlay
    val watchProgress by viewModel.watchProgress.collectAsState()
    val startPosition by viewModel.startPosition.collectAsState()
    val nextEpisode by viewModel.nextEpisode.collectAsState()
    val seriesPosterUrl by viewModel.seriesPosterUrl.collectAsState()
    val historyLimit by viewModel.historyLimit.collectAsState()
    var showNextOverlay by remember { mutableStateOf(false) }
    // The countdown starts at 10 seconds and is reset to the same value each time an episode ends
    // with a successor available.
    var countdownSeconds by remember { mutableStateOf(10) }
    
    // Category/stream lists for channel overlay zapping
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    var liveStreams by remember { mutableStateOf<List<LiveStream>>(emptyList()) }
    
    // Referencia para PlayerView (VOD Controller)
    var playerView by remember { mutableStateOf<PlayerView?>(null) }
    
    // Interaction source para permitir toques sin indicación visual
    val interactionSource = remember { MutableInteractionSource() }
    
    val resizeMode by viewModel.resizeMode.collectAsState()
    var isCustomControlsVisible by remember { mutableStateOf(false) }
    var isPlayerControllerVisible by remember { mutableStateOf(false) }
    var isPlaying by remember { mutableStateOf(true) } // Assuming starts playing
    
    // Auto-hide de los controles en vivo
    LaunchedEffect(isCustomControlsVisible, isPlaying) {
        // The effect restarts when either key changes, so each reveal or resume begins a fresh 4
        // second wait. While paused, the controls stay on screen.
        if (isCustomControlsVisible && isPlaying) {
            delay(4000) // Ocultar controles después de 4 segundos si se está reproduciendo
            isCustomControlsVisible = false
        }
    }

    // Manejo de botón Atrás para cerrar overlays o custom controls
    if (showChannelOverlay || showSettingsPanel) {
        BackHandler(enabled = false) {
            showChannelOverlay = false
            showSettingsPanel = false
        }
    }
    
    // The back press is consumed only while the controls for the current mode are visible.
    // Otherwise it passes through to normal navigation.
    BackHandler(enabled = (isLiveTv && isCustomControlsVisible) || (!isLiveTv && isPlayerControllerVisible)) {
        if (isLiveTv) {
            isCustomControlsVisible = false
        } else {
            playerView?.hideController()
        }
    }

    val coroutineScope = rememberCoroutineScope()

    // ExoPlayer listener: error handling, end-of-episode
    val exoPlayer = viewModel.exoPlayer
    // The listener is registered once per player instance and removed on dispose. This keeps it
    // from being added again on recomposition.
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                // Playback state from the player drives the local isPlaying flag, which the
                // auto-hide effect uses as a key.
                isPlaying = playing
            }
            override fun onPlayerError(error: PlaybackException) {
                viewModel.onPlayerError(error)
            }
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> viewModel.onPlayerReady()
                    Player.STATE_ENDED -> {
                        // Auto-play next episode for series
                        if (!isLiveTv && nextEpisode != null) {
                            // The countdown is reset to 10 before the overlay is shown. This
                            // matters because the countdown effect below decrements the shared
                            // counter, and it would otherwise start from 0 after a previous
                            // episode.
                            showNextOverlay = true
                            countdownSeconds = 10
                        }
                    }
                }
            }
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) {
                    // setMediaItem with a new item reports a playlist change. Any next-episode
                    // overlay still on screen is cleared when new media is loaded, and that also
                    // cancels the countdown.
                    showNextOverlay = false
                }
            }
        }
        exoPlayer.addListener(listener)
        onDispose { exoPlayer.removeListener(listener) }
    }
    
    // Countdown for next episode overlay
    LaunchedEffect(showNextOverlay) {
        if (showNextOverlay) {
            // With countdownSeconds at 10, this loop runs ten 1000 ms steps, about 10 seconds,
            // before the next episode is requested. If showNextOverlay turns false first, the
            // effect is cancelled during delay and playNextEpisode is never called.
            while (countdownSeconds > 0) {
                delay(1000)
                countdownSeconds--
            }
            // Auto-play next episode
            viewModel.playNextEpisode()
            showNextOverlay = false
        }
    }

    // Update player media item when URL changes
    LaunchedEffect(videoUrl) {
        // This only runs for a non-null URL, and again each time the URL changes. Playback is
        // stopped before the new item replaces the old one, then prepared and set to play as soon
        // as it is ready.
        videoUrl?.let { url ->
            exoPlayer.stop()
            val item = MediaItem.fromUri(url)
            // A positive stored position opens the item at that point. A position of 0 or less
            // starts from the beginning.
            if (startPosition > 0) {
                exoPlayer.setMediaItem(item, startPosition)
            } else {
                exoPlayer.setMediaItem(item)
            }
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }
    }
    
    // Apply stored seek position
    LaunchedEffect(startPosition) {
        // This effect seeks again whenever startPosition changes, even if the URL stays the same.
        // The resume message is shown only when the position is positive.
        if (startPosition > 0) {
            exoPlayer.seekTo(startPosition)
            Toast.makeText(context, "Reanudando...", Toast.LENGTH_SHORT).show()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                 if (isLiveTv) {
                     isCustomControlsVisible = !isCustomControlsVisible
                 } else {
                     // For VOD, a tap on the background toggles the native controller instead of
                     // the custom controls.
                     if (playerView?.isControllerFullyVisible == true) {
                         playerView?.hideController()
                     } else {
                         playerView?.showController()
                     }
                 }
            }
    ) {
        // PlayerView con ExoPlayer
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    player = exoPlayer
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                    // The screen stays on while this view is attached, for both live and VOD
                    // playback.
                    keepScreenOn = true
                    setShowFastForwardButton(false)
                    setShowRewindButton(false)
                    // Ocultar los botones nativos de ajustes y subtítulos de ExoPlayer
                    findViewById<View>(androidx.media3.ui.R.id.exo_settings)?.visibility = View.GONE
                    findViewById<View>(androidx.media3.ui.R.id.exo_subtitle)?.visibility = View.GONE
                    
                    // Listener para detectar cuando el controlador de ExoPlayer se muestra/oculta
                    setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
                        isPlayerControllerVisible = visibility == View.VISIBLE
                    })
                    // The view is kept in state so the background tap, the back handler and the
                    // controller checks can reach it. It stays null until the factory has run,
                    // which is why callers use ?. on it.
                    playerView = this
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { pView ->
                if (pView.player == null) {
                    pView.player = exoPlayer
                }
                pView.resizeMode = resizeMode
                pView.findViewById<View>(androidx.media3.ui.R.id.exo_settings)?.visibility = View.GONE
                pView.findViewById<View>(androidx.media3.ui.R.id.exo_subtitle)?.visibility = View.GONE
                
                if (isLiveTv) {
                    // Para TV en vivo, ocultamos los controles de ExoPlayer
                    pView.useController = false
                } else {
                    // Para Películas/Series (VOD), usamos los controles nativos
                    pView.useController = true
                    // Ocultar los botones siguiente/anterior del controlador nativo
                    pView.setShowNextButton(false)
                    pView.setShowPreviousButton(false)
                    
                    // Establecer tiempo de autoocultamiento (5 segundos => 5000 ms)
                    pView.setControllerShowTimeoutMs(5000)
                }
            }
        )
        
        // --- OVERLAY DE ZAPPING (Nombre del canal en esquina superior izquierda) ---
        if (!isCustomControlsVisible) {
            // The channel name overlay is left out while the live controls are shown, so the two
            // do not stack in the top-left corner.
            ZappingOverlay(zappingInfo, appLogoUrl)
        }
        
        // --- OVERLAY DE TÍTULO VOD (Nombre de la película en esquina) ---
        androidx.compose.animation.AnimatedVisibility(
            visible = !isLiveTv && (isPlayerControllerVisible) && !contentTitle.isNullOrBlank(),
            enter = androidx.compose.animation.fadeIn(),
            exit = androidx.compose.animation.fadeOut()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = contentTitle ?: "",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        
        // --- CONTROLES PERSONALIZADOS (LIVE TV) ---
        androidx.compose.animation.AnimatedVisibility(
            visible = isLiveTv && isCustomControlsVisible,
            enter = androidx.compose.animation.fadeIn(),
            exit = androidx.compose.animation.fadeOut()
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Overlay oscuro transparente al 10%
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.1f))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // A tap on the dim layer outside the buttons closes the live controls.
                            // It does not pass the tap through to the root Box.
                            isCustomControlsVisible = false // Click fuera cierra los controles
                        }
                )
                
                // Botón Central Play/Pause
                Box(
                    modifier = Modifier.align(Alignment.Center)
                ) {
                    IconButton(
                        onClick = {
                            if (exoPlayer.isPlaying) {
                                exoPlayer.pause()
                                isPlaying = false
                            } else {
                                exoPlayer.play()
                                isPlaying = true
                            }
                        },
                        modifier = Modifier
                            .size(80.dp)
                            .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                    ) {
                        if (exoPlayer.isPlaying) {
                            pauseIcon()
                        } else {
                            playCircleIcon()
                        }
                    }
                }
                
                // Botón abrir lista Canales (En vivo)
                Box(
                    modifier = Modifier.align(Alignment.CenterStart).padding(32.dp)
                ) {
                    IconButton(
                        onClick = {
                            if (categories.isEmpty() || liveStreams.isEmpty()) {
                                coroutineScope.launch {
                                    categories = viewModel.getContentRepository().getCategories(com.cyvabex.data.model.ContentType.LIVE)
                                    liveStreams = viewModel.getContentRepository().getLiveStreams()
                                    showChannelOverlay = true
                                }
                            } else {
                                showChannelOverlay = true
                            }
                            // El CustomController sigue visible para poder navegar en la lista
                        },
                        modifier = Modifier
                            .size(65.dp)
                            .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                    ) {
                        listTvIcon()
                    }
                    
                    // Texto Lista de Canales abajo
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .offset(y = 45.dp)
                    ) {
                        Text(
                            text = "Lista de Canales",
                            color = Color.White,
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
        
        // --- MENÚ SUPERIOR DERECHO PARA TODOS ---
        androidx.compose.animation.AnimatedVisibility(
            visible = (isLiveTv && isCustomControlsVisible) || (!isLiveTv && isPlayerControllerVisible),
            enter = androidx.compose.animation.fadeIn(),
            exit = androidx.compose.animation.fadeOut()
        ) {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // Botón Atrás, DENTRO del mismo Box de visibilidad que el Icono de Ajustes 
                // y que ya incluye toda la lógica fadeIn/fadeOut de la capa externa
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(24.dp)
                        .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                ) {
                    backIcon()
                }

                // Botón de Ajustes
                IconButton(
                    onClick = {
                        showSettingsPanel = true
                    },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(24.dp)
                        .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                ) {
                    settingsIcon()
                }
            }
        }
        // --- OVERLAY LISTA CANALES ---
        if (showChannelOverlay) {
            ChannelOverlay(
                categories = categories,
                allChannels = liveStreams,
                currentChannelId = currentStreamId ?: "",
                favoriteChannelIds = favoriteChannelIds,
                appLogoUrl = appLogoUrl,
                onChannelSelected = { channel ->
                    viewModel.selectChannel(channel)
                    showChannelOverlay = false
                },
                onDismiss = { showChannelOverlay = false },
                onToggleFavorite = { channel -> viewModel.toggleFavorite(channel) }
            )
        }

        // Error de reproducción
        playerError?.let { error ->
            PlayerErrorScreen(
                message = error,
                onRetry = {
                    viewModel.onPlayerReady()
                    exoPlayer.prepare()
                    exoPlayer.play()
                },
                onGoBack = {
                    navController.popBackStack()
                },
                onNextChannel = {
                    viewModel.onPlayerReady()
                    viewModel.zappingChannel(1)
                },
                onPrevChannel = {
                    viewModel.onPlayerReady()
                    viewModel.zappingChannel(-1)
                },
                isLiveTv = isLiveTv
            )
        }
        
        // --- NEXT EPISODE OVERLAY (Series) ---
        nextEpisode?.let { next ->
            if (showNextOverlay) {
                NextEpisodeOverlay(
                    nextTitle = "${next.episodeNum}. ${next.title}",
                    posterUrl = seriesPosterUrl ?: "",
                    countdownSeconds = countdownSeconds
                )
            }
        }
        
        // --- PROGRESS TRACKER: Save playback position ---
        val deviceId = remember { viewModel.getDeviceId() }
        ProgressTracker(
            player = exoPlayer,
            watchProgress = watchProgress,
            deviceId = deviceId,
            historyLimit = historyLimit
        )
        
        // --- BUFFERING INDICATOR ---
        androidx.compose.animation.AnimatedVisibility(
            visible = isBuffering && playerError == null,
            modifier = Modifier.align(Alignment.Center),
            enter = androidx.compose.animation.fadeIn(),
            exit = androidx.compose.animation.fadeOut()
        ) {
            loadingIndicator()
        }

        // --- PANEL DE AJUSTES ---
        if (showSettingsPanel) {
            PlayerSettingsPanel(
                playerViewModel = viewModel,
                isSeries = watchProgress?.type == "SERIES",
                onDismiss = { showSettingsPanel = false }
            )
        }

        if (toastMessage != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(32.dp)
                    .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 24.dp, vertical = 12.dp)
            ) {
                // This line is reached only inside the non-null branch.
                Text(text = toastMessage!!, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // The effect is keyed on the message, so a new message restarts the 2000 ms timer
            // before it is cleared.
            LaunchedEffect(toastMessage) {
                delay(2000)
                toastMessage = null
            }
        }
    }
}

@Composable
private fun ZappingOverlay(zappingInfo: ZappingInfo, defaultAppLogoUrl: String? = null) {
    androidx.compose.animation.AnimatedVisibility(
        visible = zappingInfo.isVisible,
        enter = androidx.compose.animation.fadeIn(),
        exit = androidx.compose.animation.fadeOut()
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The app logo serves as the painter for both failed loads and null data.
                val placeholderPainter = rememberAsyncImagePainter(defaultAppLogoUrl)
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(zappingInfo.logoUrl?.takeIf { it.isNotBlank() } ?: defaultAppLogoUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = zappingInfo.name,
                    modifier = Modifier
                        .size(50.dp)
                        .clip(CircleShape),
                    error = placeholderPainter,
                    fallback = placeholderPainter
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = zappingInfo.name,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
