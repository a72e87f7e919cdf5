package com.cyvabex.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Nothing injects an image loader: the cards use Coil's default one, so this module binds nothing.
 */
@Module
@InstallIn(SingletonComponent::class)
object ImageLoaderModule
