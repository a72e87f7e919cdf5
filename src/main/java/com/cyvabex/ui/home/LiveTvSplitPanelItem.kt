/*
 * Draws the item at index as a card, highlighted when its id equals the focused item's id, and
 * hands it to setFocusedItem on focus.
 */
package com.cyvabex.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.cyvabex.ui.home.components.ListItemCard

@Composable
internal fun LazyItemScope.LiveTvSplitPanelItem(
    items: List<HomeContentItem>,
    index: Int,
    appLogoUrl: String,
    focusedItem: State<HomeContentItem?>,
    viewModel: HomeViewModel
) {
    val item = items[index]
    val focused = focusedItem.value
    // With no focused item, no card is highlighted.
    val isFocused = focused?.id == item.id
    ListItemCard(
        item = item,
        appLogoUrl = appLogoUrl,
        onFocus = { viewModel.setFocusedItem(item) },
        isSelected = isFocused
    )
}
