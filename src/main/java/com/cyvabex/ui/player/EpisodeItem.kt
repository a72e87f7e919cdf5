/*
 * Renders one episode row labelled "number. title", selected when its list index equals the
 * current episode index; tapping changes the episode through the view model and then calls
 * onDismiss.
 */
package com.cyvabex.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.cyvabex.data.model.Episode

// Item individual de episodio
internal class EpisodeItem(
    private val episodes: State<List<Episode>>,
    private val currentEpisodeIndex: State<Int>,
    private val viewModel: PlayerViewModel,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val episode = episodes.value[index]
        val isSelected = index == currentEpisodeIndex.value
        SelectableItem(
            "${episode.episodeNum}. ${episode.title}",
            isSelected
        ) {
            // The episode change is requested before onDismiss runs.
            viewModel.changeEpisode(episode)
            onDismiss()
        }
    }
}
