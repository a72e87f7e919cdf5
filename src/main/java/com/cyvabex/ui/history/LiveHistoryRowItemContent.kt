/*
 * Renders the history row at one index of a lazy list by converting its WatchProgress to a card
 * item and passing remembered click and delete callbacks to HistoryLiveChannelCard.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyvabex.data.model.WatchProgress

class LiveHistoryRowItemContent(
    private val items: List<WatchProgress>,
    private val onItemClicked: (WatchProgress) -> Unit,
    private val onDeleteClicked: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val progress = items[index]
        val item = progress.toHomeContentItem()
        // Keying remember on the callback and progress keeps one lambda instance across
        // recompositions until either changes.
        val onClick: () -> Unit = remember(onItemClicked, progress) { { onItemClicked(progress) } }
        // Deletion reports only the contentId, not the whole progress entry.
        val onDelete: () -> Unit = remember(onDeleteClicked, progress) { { onDeleteClicked(progress.contentId) } }
        HistoryLiveChannelCard(
            item = item,
            onClick = onClick,
            onDelete = onDelete,
        )
    }
}
