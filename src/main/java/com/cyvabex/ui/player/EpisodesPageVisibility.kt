/*
 * Shows the episodes page in an animated visibility scope, forwarding onDismiss and a remembered
 * callback that sets the shared page state back to Main.
 */
package com.cyvabex.ui.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Página de episodios
internal class EpisodesPageVisibility(
    private val viewModel: PlayerViewModel,
    private val onDismiss: () -> Unit,
    private val currentPage: MutableState<SettingsPage>
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // remember keeps the same lambda across recompositions.
        val onBackToMain = remember { { currentPage.value = SettingsPage.Main } }
        EpisodesPage(viewModel, onDismiss, onBackToMain)
    }
}
