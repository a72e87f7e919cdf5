/*
 * Provides SmartPlayerFactory bound to the application context; unscoped, so each injection gets a
 * new factory holding only that context.
 */
package com.cyvabex.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object PlayerModule {

    @Provides
    fun provideSmartPlayerFactory(@ApplicationContext context: Context): SmartPlayerFactory =
        SmartPlayerFactory(context)
}
