/*
 * Maps a list index to the key the supplied function gives for that episode.
 */
package com.cyvabex.ui.details

import com.cyvabex.data.model.Episode

internal class EpisodeItemKey(
    private val key: (Episode) -> Any,
    private val items: List<Episode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
