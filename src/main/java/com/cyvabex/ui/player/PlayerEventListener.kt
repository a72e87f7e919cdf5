package com.cyvabex.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player
import androidx.navigation.NavController
import com.cyvabex.data.model.Episode

internal class PlayerEventListener(
    private val viewModel: PlayerViewModel,
    private val exoPlayer: Player,
    private val isPlaying: MutableState<Boolean>,
    private val isLiveTv: State<Boolean>,
    private val isCustomControlsVisible: MutableState<Boolean>,
    private val navController: NavController,
    private val nextEpisode: State<Episode?>,
    private val showNextOverlay: MutableState<Boolean>,
    private val countdownSeconds: MutableState<Int>,
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
        // Live TV stopped for a reason other than buffering: bring the controls back
        if (!playing && isLiveTv.value && exoPlayer.playbackState != Player.STATE_BUFFERING) {
            isCustomControlsVisible.value = true
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> viewModel.onPlayerReady()
            // On end, a known next episode starts a 10-second countdown overlay; with none, the
            // player screen is left by popping the back stack (live reconnects in the view model).
            Player.STATE_ENDED -> {
                if (nextEpisode.value != null) {
                    showNextOverlay.value = true
                    countdownSeconds.value = 10
                } else if (!isLiveTv.value) {
                    navController.popBackStack()
                }
            }
            else -> Unit
        }
        // Any state other than ended dismisses a leftover next-episode overlay, for example after
        // seeking back or replaying.
        if (playbackState != Player.STATE_ENDED && showNextOverlay.value) {
            showNextOverlay.value = false
        }
    }
}
