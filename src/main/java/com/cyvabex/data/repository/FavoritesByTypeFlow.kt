package com.cyvabex.data.repository

import com.cyvabex.data.model.FavoriteItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow implementation that maps each emitted Firestore query snapshot
 * to a list of [FavoriteItem] objects.
 */
class FavoritesByTypeFlow(
    private val source: Flow<Any?> // Firebase QuerySnapshot Flow
) : Flow<List<FavoriteItem>> {
    override suspend fun collect(collector: FlowCollector<List<FavoriteItem>>) {
        // A new mapping collector wraps each collector, so every collection maps every source
        // snapshot.
        source.collect(FavoritesByTypeMapCollector(collector))
    }
}
