package com.cyvabex.trial

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

@Singleton
class TrialManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val firestore: FirebaseFirestore
) {

    /**
     * Lazy so the master key and encrypted file are created on first use, not at injection; keys
     * and values are both encrypted.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            PREFS_FILE_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private val deviceId: String?
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Checks the trial status by first consulting a local cache and then falling back to Firestore.
     *
     * @return A [TrialCheckResult] object indicating the status and remaining time.
     */
    suspend fun checkTrialStatus(): TrialCheckResult {
        // Without an ANDROID_ID there is no Firestore document key, so no lookup is attempted.
        val currentDeviceId = deviceId ?: return TrialCheckResult(TrialStatus.DEVICE_NOT_FOUND, 0L)

        // 1. Check Local Cache First
        val localResult = getLocalTrialStatus()
        // Only a locally ACTIVE result skips the network; a local EXPIRED or missing entry still
        // falls through to Firestore, which decides the outcome.
        if (localResult != null && localResult.status == TrialStatus.ACTIVE) {
            return localResult // If active locally, we don't need to check Firestore
        }

        // 2. Check Firestore
        val trialDocRef = firestore.collection("trials").document(currentDeviceId)
        val documentSnapshot = trialDocRef.get().await()

        return if (documentSnapshot.exists()) {
            // Trial exists in the cloud
            val trialStartTime = documentSnapshot.getTimestamp("trialStartTime")?.toDate()?.time ?: 0L
            val currentTime = System.currentTimeMillis()
            val elapsedTime = currentTime - trialStartTime
            // Example: 4 hours is 14,400,000 ms; started 3 hours ago leaves 3,600,000 ms.
            val remainingTime = TimeUnit.HOURS.toMillis(TRIAL_DURATION_HOURS) - elapsedTime

            if (remainingTime > 0) {
                // Trial is ACTIVE, save state locally and return
                saveTrialStateLocally(trialStartTime, TrialStatus.ACTIVE)
                TrialCheckResult(TrialStatus.ACTIVE, remainingTime)
            } else {
                // Trial is EXPIRED in the cloud
                saveTrialStateLocally(trialStartTime, TrialStatus.EXPIRED)
                TrialCheckResult(TrialStatus.EXPIRED, 0L)
            }
        } else {
            // 3. No trial document exists, so this is the first time starting it
            startNewTrial(currentDeviceId)
        }
    }

    /**
     * Returns NOT_STARTED if the Firestore write fails, with nothing saved locally, so the next
     * check tries again.
     */
    private suspend fun startNewTrial(currentDeviceId: String): TrialCheckResult {
        val trialDocRef = firestore.collection("trials").document(currentDeviceId)
        val trialData = hashMapOf(
            "trialStartTime" to FieldValue.serverTimestamp(),
            "status" to "ACTIVE"
        )
        return try {
            trialDocRef.set(trialData).await()
            // The server timestamp is not read back, so the local start time can differ slightly
            // from the stored server value.
            val startTime = System.currentTimeMillis() // Use local time for immediate calculation
            saveTrialStateLocally(startTime, TrialStatus.ACTIVE)
            TrialCheckResult(TrialStatus.ACTIVE, TimeUnit.HOURS.toMillis(TRIAL_DURATION_HOURS))
        } catch (e: Exception) {
            TrialCheckResult(TrialStatus.NOT_STARTED, 0L)
        }
    }

    private fun getLocalTrialStatus(): TrialCheckResult? {
        val startTime = sharedPreferences.getLong(KEY_TRIAL_START_TIME, -1L)
        val status = sharedPreferences.getString(KEY_TRIAL_STATUS, null)

        // -1 marks an absent start time; both keys must be present for the cache to count.
        if (startTime == -1L || status == null) return null // No local data

        // A stored expiry is final.
        if (TrialStatus.valueOf(status) == TrialStatus.EXPIRED) {
            return TrialCheckResult(TrialStatus.EXPIRED, 0L)
        }

        // If local says active, re-calculate remaining time
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - startTime
        val remainingTime = TimeUnit.HOURS.toMillis(TRIAL_DURATION_HOURS) - elapsedTime

        return if (remainingTime > 0) {
            TrialCheckResult(TrialStatus.ACTIVE, remainingTime)
        } else {
            // Local cache says it's active, but time is up. Expire it.
            saveTrialStateLocally(startTime, TrialStatus.EXPIRED)
            TrialCheckResult(TrialStatus.EXPIRED, 0L)
        }
    }

    private fun saveTrialStateLocally(startTime: Long, status: TrialStatus) {
        sharedPreferences.edit()
            .putLong(KEY_TRIAL_START_TIME, startTime)
            .putString(KEY_TRIAL_STATUS, status.name)
            .apply()
    }

    companion object {
        private const val PREFS_FILE_NAME = "trial_prefs"
        private const val KEY_TRIAL_START_TIME = "trial_start_time"
        private const val KEY_TRIAL_STATUS = "trial_status"
        /**
         * Trial length; all remaining-time math converts this to milliseconds.
         */
        private const val TRIAL_DURATION_HOURS = 4L
    }
}
