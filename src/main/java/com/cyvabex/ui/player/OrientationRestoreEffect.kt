/*
 * Restores an activity's requested orientation when a Compose disposable effect ends.
 */
package com.cyvabex.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

internal class OrientationRestoreEffect(
    private val activity: Activity?,
    private val originalOrientation: Int?,
) : DisposableEffectResult {
    override fun dispose() {
        // A null saved orientation falls back to unspecified; a null activity means nothing is
        // reset.
        activity?.requestedOrientation = originalOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
