/*
 * Keeps a per-device watch history in Firestore under users_by_device/{deviceId}/history/{id},
 * using the Android secure ID as the device key. addToHistory writes one document per item id, so
 * adding the same id again overwrites it and refreshes its server timestamp. getHistory reads back
 * the 20 newest entries of one type. Both methods give up quietly: with no device id, or when
 * Firestore throws, nothing is written or an empty list is emitted.
 */
package com.cyvabex.data.repository

import android.content.Context
import android.provider.Settings
import com.cyvabex.data.model.HistoryItem
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await

@Singleton
class HistoryRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val firestore: FirebaseFirestore
) {
    private fun getDeviceId(): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    suspend fun addToHistory(id: String, title: String, imageUrl: String, type: String, seriesId: Int?) {
        val deviceId = getDeviceId()
        // Without a device id there is no document path, so the write is skipped.
        if (deviceId.isNullOrBlank()) return
        val item = hashMapOf(
            "id" to id,
            "title" to title,
            "imageUrl" to imageUrl,
            "type" to type,
            "seriesId" to seriesId,
            "watchedAt" to FieldValue.serverTimestamp()
        )
        try {
            firestore.collection("users_by_device")
                .document(deviceId)
                .collection("history")
                .document(id)
                .set(item)
                .await()
        } catch (e: Exception) {}
    }

    /**
     * Emits exactly one list and then completes; collecting it again runs the query again.
     */
    fun getHistory(type: String): Flow<List<HistoryItem>> = flow {
        val deviceId = getDeviceId()
        if (deviceId.isNullOrBlank()) {
            emit(emptyList())
            return@flow
        }
        // Any failure while loading the history falls back to an empty list
        val history = try {
            firestore.collection("users_by_device")
                .document(deviceId)
                .collection("history")
                .whereEqualTo("type", type)
                .orderBy("watchedAt", Query.Direction.DESCENDING)
                .limit(20)
                .get()
                .await()
                .toObjects(HistoryItem::class.java)
        } catch (e: Exception) {
            emptyList()
        }
        emit(history)
    }
}
