package com.cyvabex.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow implementation that emits whether each Firestore document snapshot
 * from the source flow exists.
 */
class IsFavoriteFlow(
    private val source: Flow<Any?> // Firebase DocumentSnapshot Flow
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each snapshot yields one Boolean, so repeated equal values are emitted again.
        source.collect(IsFavoriteMapCollector(collector))
    }
}
