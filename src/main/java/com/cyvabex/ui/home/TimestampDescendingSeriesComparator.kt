/*
 * Orders series items by the view model's series timestamp, largest first, by passing b before a.
 * With compareValues, a null timestamp counts as smallest, so it sorts last.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.SeriesItem
import kotlin.comparisons.compareValues

internal class TimestampDescendingSeriesComparator(
    private val model: HomeViewModel
) : Comparator<SeriesItem> {
    override fun compare(a: SeriesItem, b: SeriesItem): Int =
        compareValues(model.getSeriesTimestamp(b), model.getSeriesTimestamp(a))
}
