/*
 * Plays live TV channels, movies and series full screen, using the view model's shared player and
 * an embedded media3 PlayerView. It forces landscape while on screen and restores the previous
 * orientation when it leaves. View model flows supply the URL, title, errors, buffering and series
 * data; a new URL reloads the player, and the flags decide which overlays are stacked over the
 * video. Local UI flags are kept in remembered State objects, and several are passed as State to
 * helper composables and to the player listener so those can read or change them. Live TV uses its
 * own tap-toggled controls that hide after four seconds, while movies and series use the native
 * controller.
 */
package com.cyvabex.ui.player

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import kotlinx.coroutines.delay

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
    // Null when the context is not an Activity, in which case every orientation change below is
    // skipped by the safe calls.
    val activity = context as? Activity
    
    // Force Landscape Logic
    DisposableEffect(Unit) {
        // The orientation in force before this screen is captured so that onDispose can put it
        // back when the screen leaves composition.
        val originalOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        
        onDispose {
            activity?.requestedOrientation = originalOrientation ?: android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
    val videoUrl by viewModel.videoUrl.collectAsState()
    // The State object is kept next to its delegated value so it can be handed to child
    // composables and the listener, which read the current value themselves.
    val contentTitleState = viewModel.videoTitle.collectAsState()
    val contentTitle by contentTitleState
    val isLiveTvState = viewModel.isLiveTv.collectAsState()
    val isLiveTv by isLiveTvState
    val favoriteChannelIds by viewModel.favoriteChannelIds.collectAsState()
    val currentStreamId by viewModel.currentStreamId.collectAsState()

    val appLogoUrlState = viewModel.appLogoUrl.collectAsState()
    val appLogoUrl by appLogoUrlState
    
    val zappingInfoState = viewModel.zappingInfo.collectAsState()
    val zappingInfo by zappingInfoState
    val isBuffering by viewModel.isBuffering.collectAsState()

    val playerError by viewModel.displayError.collectAsState()

    // Panel de selección de canal
    val channelOverlayState = remember { mutableStateOf(false) }
    // The State holder above is passed to PlayerScreenContent, so the live controls can open the
    // channel list without a callback.
    var showChannelOverlay by channelOverlayState
    var toastMessage by remember { mutableStateOf<String?>(null) }
    
    // Panel de Ajustes
    var showSettingsPanel by remember { mutableStateOf(false) }
    
    // Series: watch progress and next episode overlay
    val watchProgress by viewModel.watchProgress.collectAsState()
    // Start offset used both when a new URL is loaded and by the separate seek effect below; zero
    // or less means play from the beginning.
    val startPosition by viewModel.startPosition.collectAsState()
    val nextEpisodeState = viewModel.nextEpisode.collectAsState()
    val nextEpisode by nextEpisodeState
    val seriesPosterUrl by viewModel.seriesPosterUrl.collectAsState()
    val historyLimit by viewModel.historyLimit.collectAsState()
    val nextOverlayState = remember { mutableStateOf(false) }
    var showNextOverlay by nextOverlayState
    // Seconds left before the next episode starts on its own; the countdown effect lowers it by
    // one each second.
    val countdownState = remember { mutableStateOf(10) }
    var countdownSeconds by countdownState
    
    // Category/stream lists for channel overlay zapping
    val categoriesState = remember { mutableStateOf<List<Category>>(emptyList()) }
    // Empty until PlayerScreenContent fills these holders; the channel overlay lists whatever they
    // hold at the time it opens.
    val liveStreamsState = remember { mutableStateOf<List<LiveStream>>(emptyList()) }
    val categories by categoriesState
    val liveStreams by liveStreamsState
    
    // Referencia para PlayerView (VOD Controller)
    var playerView by remember { mutableStateOf<PlayerView?>(null) }
    
    // Interaction source para permitir toques sin indicación visual
    val interactionSource = remember { MutableInteractionSource() }
    
    val resizeMode by viewModel.resizeMode.collectAsState()
    val customControlsState = remember { mutableStateOf(false) }
    // Visibility of the live-TV controls; the tap handler, back handler, auto-hide effect,
    // listener and PlayerScreenContent all share this one holder.
    var isCustomControlsVisible by customControlsState
    var isPlayerControllerVisible by remember { mutableStateOf(false) }
    // Kept as State because the player listener writes play/pause changes into it, which restarts
    // the auto-hide effect below.
    val isPlayingState = remember { mutableStateOf(true) } // Assuming starts playing
    val isPlaying by isPlayingState
    
    // Auto-hide de los controles en vivo
    LaunchedEffect(isCustomControlsVisible, isPlaying) {
        // The effect restarts whenever either key changes, so the timer only runs while controls
        // are shown and playback is running. For example, controls opened at 0 s and paused at 2 s
        // stay up; resuming at 10 s starts a fresh 4 s wait.
        if (isCustomControlsVisible && isPlaying) {
            delay(4000) // Ocultar controles después de 4 segundos si se está reproduciendo
            isCustomControlsVisible = false
        }
    }

    // Manejo de botón Atrás para cerrar overlays o custom controls
    if (showChannelOverlay || showSettingsPanel) {
        // This handler only exists while the channel list or settings panel is open. It is added
        // after the handler below, and the back dispatcher gives the press to the last-added
        // enabled callback, so an open panel closes before the controls do.
        BackHandler(enabled = true) {
            showChannelOverlay = false
            showSettingsPanel = false
        }
    }
    
    // Enabled only while some controls are showing; otherwise the back press is not consumed here
    // and goes on to the navigation back stack.
    BackHandler(enabled = (isLiveTv && isCustomControlsVisible) || (!isLiveTv && isPlayerControllerVisible)) {
        if (isLiveTv) {
            isCustomControlsVisible = false
        } else {
            // For movies and series the controls belong to PlayerView, so they are hidden through
            // the saved view reference rather than a Compose flag.
            playerView?.hideController()
        }
    }

    val coroutineScope = rememberCoroutineScope()

    // ExoPlayer listener: play state, end-of-episode (errors go to the view model's own listener)
    val exoPlayer = viewModel.exoPlayer
    // Keyed on the player instance: if the view model hands out a different player, the old
    // listener is removed and a new one is attached to it.
    DisposableEffect(exoPlayer) {
        val listener = PlayerEventListener(viewModel, exoPlayer, isPlayingState, isLiveTvState, customControlsState,
            navController, nextEpisodeState, nextOverlayState, countdownState)
        exoPlayer.addListener(listener)
        // Its return value ends the effect block, so it is the disposal action for this listener.
        PlayerListenerRemovalEffect(exoPlayer, listener)
    }
    
    // Countdown for next episode overlay
    LaunchedEffect(showNextOverlay) {
        // Cancelling the overlay sets the flag to false, which cancels this coroutine mid-delay,
        // so playNextEpisode is never reached. From 10, the loop ends after ten one-second ticks;
        // if the count is already 0, the next episode starts at once.
        if (showNextOverlay) {
            while (countdownSeconds > 0) {
                delay(1000)
                countdownSeconds--
            }
            // Auto-play next episode
            viewModel.playNextEpisode()
            // Setting the key to false relaunches this effect, but the false branch does nothing.
            showNextOverlay = false
        }
    }

    // Update player media item when URL changes
    LaunchedEffect(videoUrl) {
        // A null URL leaves the current media untouched; a new one stops playback first so the old
        // item does not keep playing while the new one loads.
        videoUrl?.let { url ->
            exoPlayer.stop()
            val item = MediaItem.fromUri(url)
            if (startPosition > 0) {
                // The start position is in milliseconds, so a stored 90000 starts the item 1:30
                // in.
                exoPlayer.setMediaItem(item, startPosition)
            } else {
                exoPlayer.setMediaItem(item)
            }
            exoPlayer.prepare()
            // Playback starts as soon as preparation finishes, without a separate play call.
            exoPlayer.playWhenReady = true
        }
    }
    
    // Apply stored seek position
    LaunchedEffect(startPosition) {
        // Runs whenever the stored position changes to a positive value, seeking the already
        // loaded item and telling the user playback is resuming.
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
                 // One tap on the video toggles the controls for the current mode. The shared
                 // interaction source with no indication means no ripple is drawn over the video.
                 if (isLiveTv) {
                     isCustomControlsVisible = !isCustomControlsVisible
                 } else {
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
                    // The factory runs once per view, so the player, colours and hidden buttons
                    // set here persist until the view is recreated.
                    player = exoPlayer
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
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
                    // Saved so the tap and back handlers, which sit outside AndroidView, can show
                    // and hide the native controller.
                    playerView = this
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { pView ->
                if (pView.player == null) {
                    // Update runs again whenever the state it reads changes (resize mode, live
                    // flag), so the player and hidden buttons are set again each time.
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
                    // With the controller enabled for movies and series, only play/pause and the
                    // seek bar remain; rewind and fast-forward were already hidden in the factory.
                    pView.setShowPreviousButton(false)
                    
                    // Establecer tiempo de autoocultamiento (5 segundos => 5000 ms)
                    pView.setControllerShowTimeoutMs(5000)
                }
            }
        )
        
        // --- OVERLAY DE ZAPPING (Nombre del canal en esquina superior izquierda) ---
        if (!isCustomControlsVisible) {
            // The channel badge is hidden while live controls are up, so it does not overlap them.
            ZappingOverlay(zappingInfo, appLogoUrl)
        }
        
        // --- OVERLAY DE TÍTULO VOD (Nombre de la película en esquina) ---
        androidx.compose.animation.AnimatedVisibility(
            visible = !isLiveTv && (isPlayerControllerVisible) && !contentTitle.isNullOrBlank(),
            enter = androidx.compose.animation.fadeIn(),
            exit = androidx.compose.animation.fadeOut()
        ) {
            // Receives the State object rather than the string, so the title shown updates without
            // recomposing this block.
            VideoTitleContent(contentTitleState)
        }
        
        // --- CONTROLES PERSONALIZADOS (LIVE TV) ---
        androidx.compose.animation.AnimatedVisibility(
            visible = isLiveTv && isCustomControlsVisible,
            enter = androidx.compose.animation.fadeIn(),
            exit = androidx.compose.animation.fadeOut(),
            content = PlayerScreenContent(
                contentTitleState, zappingInfoState, appLogoUrlState, viewModel, customControlsState, exoPlayer,
                isPlayingState, coroutineScope, categoriesState, liveStreamsState, channelOverlayState
            )
        )
        
        // --- MENÚ SUPERIOR DERECHO PARA TODOS ---
        androidx.compose.animation.AnimatedVisibility(
            visible = (isLiveTv && isCustomControlsVisible) || (!isLiveTv && isPlayerControllerVisible),
            enter = androidx.compose.animation.fadeIn(),
            exit = androidx.compose.animation.fadeOut()
        ) {
            // One container holds both corner buttons, so back and settings fade in and out
            // together with whichever controls are active.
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
                    // Pops this screen off the navigation stack directly, unlike the system back
                    // press, which first closes any open controls.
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
            // A null current stream id is passed as an empty string. Picking a channel hands it to
            // the view model and closes the list in the same step.
            ChannelOverlay(
                categories = categories,
                channels = liveStreams,
                currentChannelId = currentStreamId ?: "",
                favoriteIds = favoriteChannelIds,
                appLogoUrl = appLogoUrl,
                onChannelSelect = { channel ->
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
                // Shown only while a next episode exists and the flag is set, e.g. episode 4
                // "Pilot" reads "4. Pilot"; a missing poster is passed as an empty URL.
                NextEpisodeOverlay(
                    nextTitle = "${next.episodeNum}. ${next.title}",
                    posterUrl = seriesPosterUrl ?: "",
                    countdownSeconds = countdownSeconds,
                    onPlayNow = { viewModel.playNextEpisode(); showNextOverlay = false },
                    onCancel = { showNextOverlay = false }
                )
            }
        }
        
        // --- PROGRESS TRACKER: Save playback position ---
        val deviceId = remember { viewModel.deviceId }
        // Given the live player, the current progress record, the device id (read from the view
        // model only once) and the history limit.
        ProgressTracker(
            player = exoPlayer,
            progress = watchProgress,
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
            // Hidden while an error is shown, so the spinner never sits on top of the error
            // screen.
            loadingIndicator()
        }

        // --- PANEL DE AJUSTES ---
        if (showSettingsPanel) {
            // A null progress record makes isSeries false, so series-only settings appear only
            // when the record type is exactly "SERIES".
            PlayerSettingsPanel(
                playerViewModel = viewModel,
                isSeries = watchProgress?.type == "SERIES",
                onDismiss = { showSettingsPanel = false }
            )
        }

        // The message stays on screen while non-null; the effect below is keyed on the text, so a
        // new message restarts the 2 s timer.
        if (toastMessage != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(32.dp)
                    .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 24.dp, vertical = 12.dp)
            ) {
                // Safe to force here because the branch is only composed while the message is
                // non-null.
                Text(text = toastMessage!!, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            LaunchedEffect(toastMessage) {
                delay(2000)
                // Clearing the message removes both the box and this effect on the next
                // recomposition.
                toastMessage = null
            }
        }
    }
}

/**
 * Channel badge for zapping: fades in and out with the info's visibility flag and shows the
 * channel logo and name at the top left.
 */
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
                // Built from the app logo and used both when the image request fails and when its
                // data is null.
                val placeholderPainter = rememberAsyncImagePainter(defaultAppLogoUrl)
                // A missing or blank channel logo falls back to the app logo; e.g. a logo of ""
                // loads the app logo instead.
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

/**
 * Back arrow drawn by the shared PlayerScreen holder; wrapped here so the button content stays one
 * call.
 */
@Composable
private fun backIcon() = ComposableSingletons.PlayerScreen.backIcon()

/**
 * Settings icon taken from the same shared holder as the back arrow.
 */
@Composable
private fun settingsIcon() = ComposableSingletons.PlayerScreen.settingsIcon()

/**
 * Needs the AnimatedVisibilityScope receiver because the holder's loading animation takes the
 * scope it is shown in.
 */
@Composable
private fun AnimatedVisibilityScope.loadingIndicator() = ComposableSingletons.PlayerScreen.loadingAnimation(this)
