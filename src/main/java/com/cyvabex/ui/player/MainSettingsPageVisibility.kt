/*
 * Shows the main settings page, which navigates by writing the chosen page into the shared page
 * state; isSeries and onDismiss are passed through unchanged.
 */
package com.cyvabex.ui.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Página principal de configuración
internal class MainSettingsPageVisibility(
    private val isSeries: Boolean,
    private val onDismiss: () -> Unit,
    private val currentPage: MutableState<SettingsPage>
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // The explicit type argument lets the lambda's parameter it be typed as SettingsPage.
        val onPageChange: (SettingsPage) -> Unit = remember<(SettingsPage) -> Unit> { { currentPage.value = it } }
        MainSettingsPage(isSeries, onPageChange, onDismiss)
    }
}
