/*
 * Tracks where a Media3 player is in the current content and persists it to Firestore under the
 * device's watch history. A one-second loop copies the player's position and duration into
 * remembered state. A five-minute loop saves that snapshot while playing, and disposal saves a
 * final one when the content changes or the composable leaves. saveProgress then does one of four
 * things: it removes nearly finished items, ignores trivial progress, evicts the oldest history
 * entry once per session when the history is full, or merges the new values.
 */
package com.cyvabex.ui.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.Player

import com.cyvabex.data.model.WatchProgress
import com.google.firebase.firestore.AggregateSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@Composable
fun ProgressTracker(
    player: Player,
    progress: WatchProgress?,
    deviceId: String?,
    historyLimit: Long
) {
    val firestore = Firebase.firestore
    // Updated-state holders let the long-running loops read the latest content and device id
    // without being restarted when only those values change.
    val currentContentData = rememberUpdatedState(progress)
    val currentDeviceId = rememberUpdatedState(deviceId)
    val isSessionInitialized = remember { mutableStateOf(false) }
    val sessionStartTime = remember { mutableStateOf(System.currentTimeMillis()) }

    // Keyed on contentId, so switching content starts a new session: the history check runs again
    // and live-session timing restarts from now.
    LaunchedEffect(progress?.contentId) {
        isSessionInitialized.value = false
        sessionStartTime.value = System.currentTimeMillis()
    }

    // Nothing is sampled or saved without content and a nonblank device id.
    if (currentContentData.value == null || currentDeviceId.value.isNullOrBlank()) return
    val lastKnownPosition = remember { mutableStateOf(0L) }
    val lastKnownDuration = remember { mutableStateOf(0L) }

    LaunchedEffect(player, progress?.contentId) {
        delay(1000)
        while (true) {
            // Only positive readings are kept, so a zero position or a negative unknown duration
            // after stopping never overwrites the last good values.
            if (player.playbackState == Player.STATE_READY || player.isPlaying) {
                val pos = player.currentPosition
                val dur = player.duration
                if (pos > 0) lastKnownPosition.value = pos
                if (dur > 0) lastKnownDuration.value = dur
            }
            delay(1000)
        }
    }

    LaunchedEffect(player, progress?.contentId) {
        // 300000 ms is five minutes; the first periodic save waits a full interval.
        delay(300000)
        while (true) {
            if (player.isPlaying) {
                saveProgress(firestore, historyLimit, currentContentData, currentDeviceId,
                    sessionStartTime, isSessionInitialized, lastKnownPosition.value, lastKnownDuration.value)
            }
            delay(300000)
        }
    }

    DisposableEffect(player, progress?.contentId) {
        // The content this effect saves: on a zap the updated state already holds the next one.
        val content = mutableStateOf(progress)
        onDispose {
            // Values are copied before launching because the save runs after this composition is
            // gone and the next content's session resets the shared ones.
            val finalPos = lastKnownPosition.value
            val finalDur = lastKnownDuration.value
            // Fresh holders let this save mark its own session initialized without flipping the
            // flag the next content's session just reset.
            val start = mutableStateOf(sessionStartTime.value)
            val initialized = mutableStateOf(isSessionInitialized.value)
            GlobalScope.launch {
                saveProgress(firestore, historyLimit, content, currentDeviceId,
                    start, initialized, finalPos, finalDur)
            }
        }
    }
}

/** Salvează progresul de vizionare în Firestore, eliminând cea mai veche intrare când istoricul e plin. */
private suspend fun saveProgress(
    firestore: FirebaseFirestore, historyLimit: Long,
    currentContentData: State<WatchProgress?>,
    currentDeviceId: State<String?>,
    sessionStartTime: MutableState<Long>,
    isSessionInitialized: MutableState<Boolean>,
    position: Long, duration: Long
) {
    val data = currentContentData.value ?: return
    val deviceId = currentDeviceId.value ?: return
    val isLive = data.type == "LIVE"
    // Falls back to the stored duration when the player never reported one.
    val finalDuration = if (duration > 0) duration else data.duration

    // A non-live item with no known duration and no position has nothing worth storing.
    if (isLive.not() && finalDuration <= 0 && position <= 0) return

    val progressRef = firestore.collection("users_by_device").document(deviceId).collection("watch_progress")
    try {
        // Example: duration 100000 ms and position 95000 ms meets the 95% threshold, so the entry
        // is removed as finished instead of being updated.
        if (isLive.not() && finalDuration > 0 && position >= finalDuration * 0.95) {
            progressRef.document(data.contentId).delete().await()
            return
        }

        val sessionDuration = System.currentTimeMillis() - sessionStartTime.value
        // Live items need more than 10 s of session time; other items need more than 5 s of
        // playback position.
        val hasMeaningfulProgress = if (isLive) sessionDuration > 10000 else position > 5000
        if (hasMeaningfulProgress.not()) return

        if (isSessionInitialized.value.not()) {
            try {
                // Eviction only happens for content not already in the history. For example, with
                // a limit of 20 and 20 stored entries, the entry with the smallest lastWatched is
                // deleted before the new one is written.
                if (progressRef.document(data.contentId).get().await().exists().not()) {
                    val totalCount = progressRef.count().get(AggregateSource.SERVER).await().count
                    if (totalCount >= historyLimit) {
                        progressRef.orderBy("lastWatched", Query.Direction.ASCENDING).limit(1).get().await()
                            .documents.firstOrNull()?.reference?.delete()?.await()
                    }
                }
                isSessionInitialized.value = true
            } catch (e: Exception) {
                // The flag is set even on failure, so a failing check is not retried on every
                // later save.
                isSessionInitialized.value = true
            }
        }

        // Live entries are stored with duration 0, and the merge keeps any document fields not
        // present in the copy.
        val updateData = data.copy(position = position, duration = if (isLive) 0 else finalDuration, lastWatched = System.currentTimeMillis())
        progressRef.document(data.contentId).set(updateData, SetOptions.merge()).await()
    } catch (e: Exception) {}
}
