/*
 * Hilt builds its dependency graph when the application starts and injects workerFactory here.
 * WorkManager then reads workManagerConfiguration, so the workers it creates get their constructor
 * dependencies from Hilt.
 */
package com.cyvabex

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class MainApplication : Hilt_MainApplication(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}
