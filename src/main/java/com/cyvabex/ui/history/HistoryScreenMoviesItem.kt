/*
 * Draws the continue-watching movies row as one lazy-list item, fed from a State holding enriched
 * progress. The row hands back EnrichedWatchProgress, so the click lambda unwraps watchProgress
 * before calling the screen's WatchProgress callback, and delete ids go to the view model.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.cyvabex.data.model.WatchProgress

internal class HistoryScreenMoviesItem(
    private val onItemClicked: (WatchProgress) -> Unit,
    private val moviesHistory: State<List<EnrichedWatchProgress>>,
    private val viewModel: HistoryViewModel
) {
    @Composable
    fun Item(scope: LazyItemScope) {
        // Reading the State through the delegate during composition makes this item recompose when
        // the movies list changes.
        val moviesHistory by moviesHistory
        with(scope) {
            ContinueWatchingRow(
                title = "Seguir Viendo Películas",
                items = moviesHistory,
                onItemClicked = { onItemClicked(it.watchProgress) },
                onDeleteClicked = { viewModel.deleteHistoryItem(it) }
            )
        }
    }
}
