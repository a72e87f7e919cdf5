/*
 * Shows the aspect ratio page in an animated visibility scope, passing a callback that sets the
 * shared page state back to Main.
 */
package com.cyvabex.ui.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Página de relación de aspecto
internal class AspectRatioPageVisibility(
    private val viewModel: PlayerViewModel,
    private val currentPage: MutableState<SettingsPage>
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // remember keeps one lambda instance across recompositions.
        val onBackToMain = remember { { currentPage.value = SettingsPage.Main } }
        AspectRatioPage(viewModel, onBackToMain)
    }
}
