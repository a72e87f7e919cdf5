/*
 * Fetches channel categories and all live channels from the view model, then opens the channel
 * overlay and hides the custom controls.
 */
package com.cyvabex.ui.player

import androidx.compose.runtime.MutableState
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream

internal suspend fun loadChannelData(
    viewModel: PlayerViewModel,
    categories: MutableState<List<Category>>,
    channels: MutableState<List<LiveStream>>,
    showChannelOverlay: MutableState<Boolean>,
    isCustomControlsVisible: MutableState<Boolean>,
) {
    categories.value = viewModel.getChannelCategories()
    channels.value = viewModel.getAllLiveChannels()
    // The calls run in sequence, so the overlay turns on only after both lists are assigned.
    showChannelOverlay.value = true
    isCustomControlsVisible.value = false
}
