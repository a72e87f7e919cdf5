/*
 * Renders the "Desactivado" subtitle row, selected exactly when no subtitle is selected; tapping
 * asks the view model to disable subtitles.
 */
package com.cyvabex.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Opción "Desactivado" de subtítulos
internal class DisableSubtitlesItem(
    private val selectedSubtitle: State<SubtitleTrackInfo?>,
    private val viewModel: PlayerViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val isSelected = selectedSubtitle.value == null
        SelectableItem("Desactivado", isSelected) { viewModel.disableSubtitles() }
    }
}
