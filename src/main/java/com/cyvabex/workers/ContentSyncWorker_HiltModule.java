/*
 * Adds ContentSyncWorker's factory to Hilt's worker-factory map under the worker's fully-qualified
 * class name, which is the key the lookup uses.
 */
package com.cyvabex.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;
import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@Module
public interface ContentSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.cyvabex.workers.ContentSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(ContentSyncWorker_AssistedFactory factory);
}
