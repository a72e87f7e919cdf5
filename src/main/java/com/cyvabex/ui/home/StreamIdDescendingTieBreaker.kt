/*
 * Wraps another VOD comparator and uses its result unless that result is 0.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem
import kotlin.comparisons.compareValues

internal class StreamIdDescendingTieBreaker(
    private val comparator: Comparator<VodItem>
) : Comparator<VodItem> {
    override fun compare(a: VodItem, b: VodItem): Int {
        val compare = comparator.compare(a, b)
        return if (compare != 0) {
            compare
        } else {
            // Ties are broken by streamId, highest first, because the arguments are swapped. Tied
            // ids 3 and 7 put 7 first.
            compareValues(b.streamId, a.streamId)
        }
    }
}
