/*
 * Orders VOD items by the view model's timestamp, largest first, by passing b before a. With
 * compareValues, a null timestamp counts as smallest, so it sorts last.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem
import kotlin.comparisons.compareValues

internal class TimestampDescendingVodComparator(
    private val model: HomeViewModel
) : Comparator<VodItem> {
    override fun compare(a: VodItem, b: VodItem): Int =
        compareValues(model.getTimestamp(b), model.getTimestamp(a))
}
