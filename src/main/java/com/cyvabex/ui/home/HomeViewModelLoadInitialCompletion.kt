package com.cyvabex.ui.home

import kotlinx.coroutines.flow.FlowCollector

// Completion step of the initial content load: clears the loading status,
// records the update time and enriches the carousel.
internal class HomeViewModelLoadInitialCompletion(private val model: HomeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<LoadingStatus>, e: Throwable?) {
        // Cleared first, so the loading state ends even if saving the update time throws.
        model._loadingStatus.value = null
        // Guarda el timestamp de la última actualización.
        model.categoryPreferencesRepository.saveLastUpdateTime(System.currentTimeMillis())
        model.enrichCarouselContent()
    }
}
