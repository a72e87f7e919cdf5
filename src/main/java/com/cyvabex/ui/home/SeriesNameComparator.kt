/*
 * Orders series by name, ignoring case and surrounding whitespace, so " Alpha" equals "alpha".
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.SeriesItem

class SeriesNameComparator : Comparator<SeriesItem> {
    override fun compare(a: SeriesItem, b: SeriesItem): Int {
        return compareValues(a.name.trim().lowercase(), b.name.trim().lowercase())
    }
}
