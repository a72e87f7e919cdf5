/*
 * Renders one subtitle row of a lazy list, selected when track group and index match the current
 * selection; tapping asks the view model to select that track.
 */
package com.cyvabex.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Track de subtítulos individual
internal class SubtitleTrackItem(
    private val subtitleTracks: State<List<SubtitleTrackInfo>>,
    private val selectedSubtitle: State<SubtitleTrackInfo?>,
    private val viewModel: PlayerViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val subtitle = subtitleTracks.value[index]
        // A null selection, which the "Desactivado" row treats as subtitles off, leaves every
        // track row unselected.
        val isSelected = selectedSubtitle.value?.let {
            it.trackGroup == subtitle.trackGroup && it.trackIndex == subtitle.trackIndex
        } ?: false
        SelectableItem(subtitle.name, isSelected) { viewModel.selectSubtitleTrack(subtitle) }
    }
}
