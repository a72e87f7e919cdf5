/*
 * Packs the live, VOD and series history lists into one Triple, in that order.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.HistoryItem

internal fun combineHistory(
    live: List<HistoryItem>,
    vod: List<HistoryItem>,
    series: List<HistoryItem>
) = Triple(live, vod, series)
