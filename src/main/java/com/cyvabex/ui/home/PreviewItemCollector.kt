/*
 * Plays a live preview for focused live items by id; null or any other type stops the preview
 * player.
 */
package com.cyvabex.ui.home

import kotlinx.coroutines.flow.FlowCollector

class PreviewItemCollector(private val viewModel: HomeViewModel) : FlowCollector<HomeContentItem?> {
    override suspend fun emit(item: HomeContentItem?) {
        if (item != null && item.type == "live") {
            viewModel.playLivePreview(item.id)
        } else {
            viewModel.stopPreviewPlayer()
        }
    }
}
