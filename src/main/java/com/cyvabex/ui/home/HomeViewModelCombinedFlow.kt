@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.cyvabex.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

// Combines the given flows and emits the content rows built from their latest values.
internal class HomeViewModelCombinedFlow(
    private val flows: Array<Flow<*>>,
    private val model: HomeViewModel,
) : Flow<List<ContentRow>> {
    override suspend fun collect(collector: FlowCollector<List<ContentRow>>) {
        // Reaches the coroutines-internal combineInternal through the suppressed visibility
        // errors. Nothing is emitted until every flow has emitted once.
        collector.combineInternal(flows, HomeViewModelCombineArrayFactory(flows)) { values ->
            HomeViewModelCombineTransform(model)(this, values)
        }
    }
}
