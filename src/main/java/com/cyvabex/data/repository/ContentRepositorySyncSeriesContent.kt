package com.cyvabex.data.repository

import com.cyvabex.data.model.Category
import com.cyvabex.data.model.SeriesItem

/**
 * Stores the given series categories and items; with [performPruning] the old
 * series categories and all items are deleted first.
 */
internal suspend fun ContentRepository.syncSeriesContent(
    performPruning: Boolean,
    seriesCategories: List<Category>,
    seriesItems: List<SeriesItem>
) {
    if (performPruning) {
        // Only "series" categories are deleted; other types are kept.
        categoryDao.deleteByType("series")
        // Deleting before the upsert keeps the new series items in place.
        seriesItemDao.deleteAll()
    }
    // With empty lists and pruning on, no series content is left stored.
    categoryDao.upsertAll(seriesCategories)
    seriesItemDao.upsertAll(seriesItems)
}
