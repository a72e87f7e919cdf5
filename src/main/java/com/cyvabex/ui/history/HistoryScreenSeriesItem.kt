/*
 * Draws the continue-watching series row as one lazy-list item, fed from a State holding enriched
 * progress. Clicks are unwrapped to their watchProgress before reaching the screen callback, so
 * series and movies share one WatchProgress handler, and delete ids go to the view model.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.cyvabex.data.model.WatchProgress

internal class HistoryScreenSeriesItem(
    private val onItemClicked: (WatchProgress) -> Unit,
    private val seriesHistory: State<List<EnrichedWatchProgress>>,
    private val viewModel: HistoryViewModel
) {
    @Composable
    fun Item(scope: LazyItemScope) {
        // Reading the State through the delegate during composition makes this item recompose when
        // the series list changes.
        val seriesHistory by seriesHistory
        with(scope) {
            ContinueWatchingRow(
                title = "Seguir Viendo Series",
                items = seriesHistory,
                onItemClicked = { onItemClicked(it.watchProgress) },
                onDeleteClicked = { viewModel.deleteHistoryItem(it) }
            )
        }
    }
}
