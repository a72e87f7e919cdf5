/*
 * Wraps a VOD comparator so ties are broken by streamId, higher ids first, e.g. 9 before 4.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem

class VodStreamIdTieBreaker(private val baseComparator: Comparator<VodItem>) : Comparator<VodItem> {
    override fun compare(a: VodItem, b: VodItem): Int {
        val result = baseComparator.compare(a, b)
        return if (result != 0) result else compareValues(b.streamId, a.streamId)
    }
}
