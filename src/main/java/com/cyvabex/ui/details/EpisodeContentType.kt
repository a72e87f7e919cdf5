/*
 * Maps a list index to the content type the supplied function gives for the episode at that
 * position.
 */
package com.cyvabex.ui.details

import com.cyvabex.data.model.Episode

internal class EpisodeContentType(
    private val contentType: (Episode) -> Any?,
    private val items: List<Episode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
