package com.cyvabex.ui.home

import kotlinx.coroutines.flow.FlowCollector

// Maps each status string to whether it equals "Expired", ignoring case.
internal class HomeViewModelExpiredCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // "expired" and "EXPIRED" also give true; any other status emits false.
        collector.emit(value.equals("Expired", ignoreCase = true))
    }
}
