/*
 * Binds one WatchProgress to a click callback as a no-argument function, so invoking it reports
 * that item.
 */
package com.cyvabex.ui.history

import com.cyvabex.data.model.WatchProgress

internal class LiveHistoryItemClick(
    private val onItemClicked: (WatchProgress) -> Unit,
    private val item: WatchProgress
) : () -> Unit {
    override fun invoke() {
        onItemClicked(item)
    }
}
