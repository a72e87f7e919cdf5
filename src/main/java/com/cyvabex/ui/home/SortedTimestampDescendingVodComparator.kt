/*
 * Orders VOD items by the view model's timestamp, largest first, because b comes before a. With
 * compareValues, a null timestamp counts as smallest, so it sorts last.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem
import kotlin.comparisons.compareValues

internal class SortedTimestampDescendingVodComparator(
    private val model: HomeViewModel
) : Comparator<VodItem> {
    override fun compare(a: VodItem, b: VodItem): Int =
        compareValues(model.getTimestamp(b), model.getTimestamp(a))
}
