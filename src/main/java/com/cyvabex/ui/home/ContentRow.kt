/*
 * Pairs a row title with the items listed under it.
 */
package com.cyvabex.ui.home

data class ContentRow(val title: String, val items: List<HomeContentItem>)
