/*
 * Renders the episode at a given index as an EpisodeRow whose clicks are forwarded to
 * onPlayEpisodeClicked.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyvabex.data.model.Episode

internal class EpisodeItemContent(
    private val items: List<Episode>,
    private val onPlayEpisodeClicked: (streamId: String, title: String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val episode = items[index]
        // Keyed on the callback, the handler is reused across recompositions until a different
        // callback arrives.
        EpisodeRow(
            episode,
            remember(onPlayEpisodeClicked) { EpisodeClickHandler(onPlayEpisodeClicked) },
        )
    }
}
