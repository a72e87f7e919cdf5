/*
 * Draws a live sports card for the event at one list position and reports its originalItem on
 * click.
 */
package com.cyvabex.ui.agenda

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyvabex.ui.home.HomeContentItem

@Composable
fun LazyItemScope.Content(
    items: List<SportsEvent>,
    index: Int,
    onItemClicked: (HomeContentItem) -> Unit
) {
    // Throws if index falls outside items.
    val item = items[index]
    LiveSportsCard(
        event = item,
        onClick = { onItemClicked(item.originalItem) }
    )
}
