/*
 * Lets Hilt build ContentSyncWorker, supplying its assisted context and parameters.
 */
package com.cyvabex.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ContentSyncWorker_AssistedFactory extends WorkerAssistedFactory<ContentSyncWorker> {
}
