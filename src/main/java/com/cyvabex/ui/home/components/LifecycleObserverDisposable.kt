package com.cyvabex.ui.home.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * <p>Quita el observer del ciclo de vida al desecharse el efecto.</p>
 */
internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Removing the observer on dispose keeps the effect from receiving lifecycle events after it
     * has left the composition.
     */
    override fun dispose() { lifecycleOwner.lifecycle.removeObserver(observer) }
}
