/*
 * Renders one audio track row of a lazy list, marked selected when it matches the current
 * selection; tapping asks the view model to select that track.
 */
package com.cyvabex.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Track de audio
internal class AudioTrackItem(
    private val audioTracks: State<List<AudioTrackInfo>>,
    private val selectedAudio: State<AudioTrackInfo?>,
    private val viewModel: PlayerViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val audio = audioTracks.value[index]
        // Matches on track group and index, and a null selection marks no row as selected.
        val isSelected = selectedAudio.value?.let {
            it.trackGroup == audio.trackGroup && it.trackIndex == audio.trackIndex
        } ?: false
        SelectableItem(audio.name, isSelected) { viewModel.selectAudioTrack(audio) }
    }
}
