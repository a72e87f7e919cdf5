package com.cyvabex.ui.home.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player

/**
 * <p>Quita el listener del reproductor al desecharse el efecto.</p>
 */
internal class PlayerListenerDisposable(
    private val exoPlayer: androidx.media3.common.Player,
    private val listener: LivePreviewListener
) : DisposableEffectResult {
    /**
     * Must be handed the same listener instance that was added, because removeListener matches by
     * reference.
     */
    override fun dispose() { exoPlayer.removeListener(listener) }
}
