/*
 * Packs the live, VOD and series favorite sets into one Triple, in that order.
 */
package com.cyvabex.ui.home

internal fun combineFavorites(
    live: Set<String>,
    vod: Set<String>,
    series: Set<String>
) = Triple(live, vod, series)
