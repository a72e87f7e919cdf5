/*
 * Maps a list index to the content type of the season string at that index.
 */
package com.cyvabex.ui.details

internal class SeasonContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
