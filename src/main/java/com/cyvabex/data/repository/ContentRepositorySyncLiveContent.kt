package com.cyvabex.data.repository

import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream

/**
 * Stores the given live categories and streams; with [performPruning] the old
 * live categories and all streams are deleted first.
 */
internal suspend fun ContentRepository.syncLiveContent(
    performPruning: Boolean,
    liveCategories: List<Category>,
    liveStreams: List<LiveStream>
) {
    // Pruning runs before the upserts so the newly stored rows are not deleted straight after.
    if (performPruning) {
        // Only "live" categories go; movie and series categories stay.
        categoryDao.deleteByType("live")
        liveStreamDao.deleteAll()
    }
    categoryDao.upsertAll(liveCategories)
    liveStreamDao.upsertAll(liveStreams)
}
