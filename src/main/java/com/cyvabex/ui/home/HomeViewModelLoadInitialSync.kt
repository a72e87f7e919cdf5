package com.cyvabex.ui.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

// Runs a full content sync, then records the update time and enriches the carousel.
internal class HomeViewModelLoadInitialSync(private val model: HomeViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // collect() with no action runs the whole sync; a throw skips the later steps.
        model.contentRepository.syncAllContent(true).collect()
        model.categoryPreferencesRepository.saveLastUpdateTime(System.currentTimeMillis())
        model.enrichCarouselContent()
    }
}
