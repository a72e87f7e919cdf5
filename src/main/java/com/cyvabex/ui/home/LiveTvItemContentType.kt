package com.cyvabex.ui.home

// Maps a list index to the content type of the item at that position.
internal class LiveTvItemContentType(
    private val contentType: (HomeContentItem) -> Any?,
    private val items: List<HomeContentItem>
) : (Int) -> Any? {
    /**
     * Same index rule as the key mapping; an out-of-range index throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
