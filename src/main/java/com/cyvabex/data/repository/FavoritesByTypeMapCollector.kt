package com.cyvabex.data.repository

import com.cyvabex.data.model.FavoriteItem
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

/**
 * Inner mapping collector for [FavoritesByTypeFlow].
 * Converts a Firestore [QuerySnapshot] to a list of [FavoriteItem] objects.
 */
class FavoritesByTypeMapCollector(
    private val downstream: FlowCollector<List<FavoriteItem>>
) : FlowCollector<Any?> { // Using Any? since the value is cast to com.google.firebase.firestore.QuerySnapshot below
    override suspend fun emit(value: Any?) {
        // Any value other than a QuerySnapshot, including null, throws here and ends the
        // collection.
        val snapshot = value as QuerySnapshot
        // An empty result emits an empty list, never nothing.
        downstream.emit(snapshot.toObjects(FavoriteItem::class.java))
    }
}
