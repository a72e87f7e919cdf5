package com.cyvabex.ui.home.components

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

/**
 * Player.Listener que actualiza el estado de buffering local.
 */
internal class LivePreviewListener(
    private val isBuffering: MutableState<Boolean>
) : Player.Listener {
    /**
     * Any state other than STATE_BUFFERING clears the flag, so reaching ready, ended or idle
     * always hides the buffering indicator.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        isBuffering.value = playbackState == Player.STATE_BUFFERING
    }
}
