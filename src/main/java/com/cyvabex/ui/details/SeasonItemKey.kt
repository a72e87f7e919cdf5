/*
 * Maps a list index to the key the supplied function gives for that season.
 */
package com.cyvabex.ui.details

internal class SeasonItemKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
