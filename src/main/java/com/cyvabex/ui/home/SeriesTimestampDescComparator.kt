/*
 * Sorts series by the view model's timestamp, descending, by passing b before a to compareValues.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.SeriesItem

class SeriesTimestampDescComparator(private val viewModel: HomeViewModel) : Comparator<SeriesItem> {
    override fun compare(a: SeriesItem, b: SeriesItem): Int {
        return compareValues(viewModel.getSeriesTimestamp(b), viewModel.getSeriesTimestamp(a))
    }
}
