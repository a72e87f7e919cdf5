package com.cyvabex.data.repository

import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.FlowCollector

class IsFavoriteMapCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Any?> { // Using Any? since the value is cast to com.google.firebase.firestore.DocumentSnapshot below
    override suspend fun emit(value: Any?) {
        // A value that is not a DocumentSnapshot, including null, throws and stops the flow.
        val snapshot = value as DocumentSnapshot
        // A deleted or missing document maps to false, not an error.
        downstream.emit(snapshot.exists())
    }
}
