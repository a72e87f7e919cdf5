/*
 * Detaches the event listener from the player when the owning Compose effect is disposed.
 */
package com.cyvabex.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player

internal class PlayerListenerRemovalEffect(
    private val exoPlayer: Player,
    private val listener: PlayerEventListener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
