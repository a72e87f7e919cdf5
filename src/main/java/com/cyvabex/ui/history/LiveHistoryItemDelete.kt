/*
 * Binds one WatchProgress to a delete callback; invoking it passes only that item's contentId.
 */
package com.cyvabex.ui.history

import com.cyvabex.data.model.WatchProgress

internal class LiveHistoryItemDelete(
    private val onDeleteClicked: (String) -> Unit,
    private val item: WatchProgress
) : () -> Unit {
    override fun invoke() {
        onDeleteClicked(item.contentId)
    }
}
