/*
 * Supplies the Room database and its DAOs to the singleton component; the database is built once,
 * on first request, from the application context and AppDatabase.DATABASE_NAME.
 */
package com.cyvabex.di

import android.content.Context
import androidx.room.Room
import com.cyvabex.data.local.AppDatabase
import com.cyvabex.data.local.CategoryDao
import com.cyvabex.data.local.LiveStreamDao
import com.cyvabex.data.local.SeriesItemDao
import com.cyvabex.data.local.VodItemDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * The database is a cache the next sync fills again, so a version change drops it instead of
     * migrating.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, AppDatabase.DATABASE_NAME)
            .fallbackToDestructiveMigration()
            .build()

    /**
     * The DAO providers carry no scope, so every injection point asks the one shared AppDatabase
     * for its DAO instead of keeping one here.
     */
    @Provides
    fun provideCategoryDao(appDatabase: AppDatabase): CategoryDao = appDatabase.categoryDao()

    @Provides
    fun provideLiveStreamDao(appDatabase: AppDatabase): LiveStreamDao = appDatabase.liveStreamDao()

    @Provides
    fun provideVodItemDao(appDatabase: AppDatabase): VodItemDao = appDatabase.vodItemDao()

    @Provides
    fun provideSeriesItemDao(appDatabase: AppDatabase): SeriesItemDao = appDatabase.seriesItemDao()
}
