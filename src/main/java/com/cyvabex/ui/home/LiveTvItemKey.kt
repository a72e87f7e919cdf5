package com.cyvabex.ui.home

// Maps a list index to the key of the item at that position.
internal class LiveTvItemKey(
    private val key: (HomeContentItem) -> Any,
    private val items: List<HomeContentItem>
) : (Int) -> Any {
    /**
     * The index must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
