/*
 * Optional extra details for a home item; every field defaults to null.
 */
package com.cyvabex.ui.home

data class DetailedItemInfo(
    val plot: String? = null,
    val backdropUrl: String? = null,
    val year: String? = null,
    val duration: String? = null,
    val genre: String? = null,
    val cast: String? = null
)
