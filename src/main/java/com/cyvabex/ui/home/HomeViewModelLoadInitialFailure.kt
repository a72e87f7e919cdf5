package com.cyvabex.ui.home

import kotlinx.coroutines.flow.FlowCollector

// Error step of the initial content load: clears the loading status and shows an error message.
internal class HomeViewModelLoadInitialFailure(private val model: HomeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<LoadingStatus>, e: Throwable) {
        model._loadingStatus.value = null
        // Fixed message: nothing from e reaches the UI, and loading is cleared as well.
        model._errorMessage.value = "Error al cargar contenido inicial."
    }
}
