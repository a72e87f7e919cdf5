package com.cyvabex.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits true whenever the source status is "Expired".
internal class HomeViewModelExpiredFlow(
    private val source: Flow<String>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits for every source string, false as well as true.
        source.collect(HomeViewModelExpiredCollector(collector))
    }
}
