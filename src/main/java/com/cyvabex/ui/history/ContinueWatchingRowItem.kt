/*
 * Draws the continue-watching card at one index of a fixed list of EnrichedWatchProgress, running
 * it inside the given lazy item scope. A click reports the whole item, while a delete reports only
 * its watchProgress.contentId.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ContinueWatchingRowItem(
    private val items: List<EnrichedWatchProgress>,
    private val onItemClicked: (EnrichedWatchProgress) -> Unit,
    private val onDeleteClicked: (String) -> Unit
) {
    @Composable
    fun Item(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            // The index must be valid for the list held at construction; if the list changes, a
            // new instance is needed.
            val item = items[index]
            ContinueWatchingCard(
                progress = item,
                onClick = { onItemClicked(item) },
                onDelete = { onDeleteClicked(item.watchProgress.contentId) }
            )
        }
    }
}
