/*
 * Sorts VOD items highest timestamp first by passing b before a to compareValues.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem

class VodTimestampDescComparator(private val viewModel: HomeViewModel) : Comparator<VodItem> {
    override fun compare(a: VodItem, b: VodItem): Int {
        return compareValues(viewModel.getTimestamp(b), viewModel.getTimestamp(a))
    }
}
