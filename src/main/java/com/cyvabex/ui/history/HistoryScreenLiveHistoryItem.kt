/*
 * Draws the recently watched channels row as one lazy-list item, fed from a State holding
 * WatchProgress entries. Clicks pass each WatchProgress straight to the screen callback, and
 * delete ids go to the view model.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.cyvabex.data.model.WatchProgress

internal class HistoryScreenLiveHistoryItem(
    private val onItemClicked: (WatchProgress) -> Unit,
    private val liveHistory: State<List<WatchProgress>>,
    private val viewModel: HistoryViewModel
) {
    @Composable
    fun Item(scope: LazyItemScope) {
        // Reading the State through the delegate during composition makes this item recompose
        // whenever the live-history list is replaced.
        val liveHistory by liveHistory
        with(scope) {
            LiveHistoryRow(
                title = "Canales Vistos Recientemente",
                items = liveHistory,
                onItemClicked = onItemClicked,
                onDeleteClicked = { viewModel.deleteHistoryItem(it) }
            )
        }
    }
}
