package com.cyvabex.data.repository

import com.cyvabex.data.model.Category
import com.cyvabex.data.model.VodItem

/**
 * Stores the given movie categories and items; with [performPruning] the old
 * movie categories and all items are deleted first.
 */
internal suspend fun ContentRepository.syncMovieContent(
    performPruning: Boolean,
    vodCategories: List<Category>,
    vodItems: List<VodItem>
) {
    if (performPruning) {
        // Only "movie" categories are deleted; live and series ones remain.
        categoryDao.deleteByType("movie")
        // The delete runs first so the upserts below survive the pruning.
        vodItemDao.deleteAll()
    }
    categoryDao.upsertAll(vodCategories)
    vodItemDao.upsertAll(vodItems)
}
