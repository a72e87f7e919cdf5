/*
 * Wraps a series comparator so ties are broken by seriesId, higher ids first, e.g. 9 before 4.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.SeriesItem

class SeriesIdTieBreaker(private val baseComparator: Comparator<SeriesItem>) : Comparator<SeriesItem> {
    override fun compare(a: SeriesItem, b: SeriesItem): Int {
        val result = baseComparator.compare(a, b)
        return if (result != 0) result else compareValues(b.seriesId, a.seriesId)
    }
}
