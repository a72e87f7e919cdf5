/*
 * Loads the details for a VOD item by its streamId from the view model's content repository.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem

internal suspend fun fetchVodDetails(model: HomeViewModel, item: VodItem) =
    model.contentRepository.getVodDetails(item.streamId)
