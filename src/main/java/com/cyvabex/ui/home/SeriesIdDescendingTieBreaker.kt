/*
 * Wraps another series comparator and uses its result unless that result is 0.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.SeriesItem
import kotlin.comparisons.compareValues

internal class SeriesIdDescendingTieBreaker(
    private val comparator: Comparator<SeriesItem>
) : Comparator<SeriesItem> {
    override fun compare(a: SeriesItem, b: SeriesItem): Int {
        val compare = comparator.compare(a, b)
        return if (compare != 0) {
            compare
        } else {
            // Ties are broken by seriesId, highest first, because the arguments are swapped. Tied
            // items with ids 5 and 9 put 9 first.
            compareValues(b.seriesId, a.seriesId)
        }
    }
}
