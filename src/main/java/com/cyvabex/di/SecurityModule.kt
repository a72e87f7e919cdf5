/*
 * Builds one ParentalControlManager over the shared SharedPreferences binding, so its settings
 * live in the same preferences file as the others.
 */
package com.cyvabex.di

import android.content.SharedPreferences
import com.cyvabex.security.ParentalControlManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object SecurityModule {

    @Provides
    @Singleton
    fun provideParentalControlManager(prefs: SharedPreferences): ParentalControlManager =
        ParentalControlManager(prefs)
}
