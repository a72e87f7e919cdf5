/*
 * Runs one full catalogue sync through ContentRepository as an injected CoroutineWorker, then
 * stores the current time as the last update.
 */
package com.cyvabex.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ContentRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.collect

/**
 * The periodic catalogue update: a full sync, then the time Settings shows as the last update.
 */
@HiltWorker
class ContentSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val contentRepository: ContentRepository,
    private val categoryPreferencesRepository: CategoryPreferencesRepository
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // collect() with no action drains the flow, so doWork suspends until the whole sync has
        // finished.
        contentRepository.syncAllContent(true).collect()
        // Reached only if the sync did not throw, so a failed sync leaves the previous time in
        // place.
        categoryPreferencesRepository.saveLastUpdateTime(System.currentTimeMillis())
        return Result.success()
    }
}
