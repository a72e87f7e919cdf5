/*
 * Loads the details for a series item by its seriesId from the view model's content repository.
 * The result is nullable.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.SeriesInfoResponse
import com.cyvabex.data.model.SeriesItem

internal suspend fun fetchSeriesDetails(model: HomeViewModel, seriesItem: SeriesItem): SeriesInfoResponse? =
    model.contentRepository.getSeriesDetails(seriesItem.seriesId)
