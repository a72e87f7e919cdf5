/*
 * Orders VOD items by name, case-insensitively and ignoring leading or trailing whitespace.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem

class VodNameComparator : Comparator<VodItem> {
    override fun compare(a: VodItem, b: VodItem): Int {
        return compareValues(a.name.trim().lowercase(), b.name.trim().lowercase())
    }
}
