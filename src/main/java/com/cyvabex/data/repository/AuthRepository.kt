/*
 * Decides and records a device's access state, keyed by its Android ID in a Firestore collection.
 * checkAndInitializeUser signs in anonymously to Firebase if needed, then either creates the
 * device document with a server-timestamped trial start or reads it back to work out full-account,
 * trial or expired status. loginWithXtream checks credentials against the server's player_api.php,
 * enforces a per-username device limit and merges the binding into the device document before
 * saving credentials in SessionManager. validateAndRotateSession and refreshUserSession re-check
 * stored credentials, and logout unbinds the device and wipes local credentials, database tables
 * and the in-memory cache.
 */
package com.cyvabex.data.repository

import android.content.Context
import android.provider.Settings
import com.cyvabex.data.cache.InMemoryCache
import com.cyvabex.data.local.AppDatabase
import com.cyvabex.data.network.ApiService
import com.cyvabex.data.session.SessionManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

@Singleton
class AuthRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val firebaseAuth: FirebaseAuth,
    private val firestore: FirebaseFirestore,
    private val apiService: ApiService,
    private val sessionManager: SessionManager,
    private val configRepository: ConfigRepository,
    private val db: AppDatabase,
    private val inMemoryCache: InMemoryCache
) {
    companion object {
        /**
         * Document IDs in this collection are device IDs; the fields written are deviceId,
         * isAnonymous, trialStartedAt and xtreamUsername.
         */
        private const val USERS_COLLECTION = "users_by_device"
    }

    /**
     * Read on each access, so every method below uses the same document for the same device.
     */
    private val deviceId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * None of the other methods sign in themselves, so their Firestore calls depend on this
     * anonymous sign-in when no user is signed in; any Firestore failure below becomes AuthError.
     */
    suspend fun checkAndInitializeUser(): UserStatus {
        // 1. Anonymous Auth for Firestore access
        if (firebaseAuth.currentUser == null) {
            try {
                firebaseAuth.signInAnonymously().await()
            } catch (e: Exception) {
                return UserStatus.AuthError(e)
            }
        }

        val currentDeviceId = deviceId
        val docRef = firestore.collection(USERS_COLLECTION).document(currentDeviceId)
        try {
            val doc = docRef.get().await()
            
            // Both config values are read before branching so that the existing-document and
            // new-document paths use the same trial settings.
            val trialDurationHours = configRepository.getTrialDurationHours()
            val trialStatus = configRepository.getTrialStatus()

            if (doc.exists()) {
                // A document without isAnonymous is treated as anonymous and goes through the
                // trial checks.
                val isAnonymous = doc.getBoolean("isAnonymous") ?: true
                
                if (!isAnonymous) {
                    // A device bound to an account but with no stored credentials, for example
                    // after local data is cleared without logout, gets TrialExpired rather than a
                    // new trial.
                    return if (sessionManager.hasCredentials()) UserStatus.FullAccount else UserStatus.TrialExpired
                }

                // A trialStatus of 0 ends the trial whatever time remains.
                if (trialStatus == 0) return UserStatus.TrialExpired

                // A missing start time falls back to now, giving the full duration; for example, a
                // 24 h trial started 10 h ago gives elapsed 36,000,000 ms, so Trial(50,400,000) is
                // returned.
                val trialStartedAt = doc.getTimestamp("trialStartedAt")?.toDate()?.time ?: System.currentTimeMillis()
                val elapsed = System.currentTimeMillis() - trialStartedAt
                val durationMillis = TimeUnit.HOURS.toMillis(trialDurationHours)
                
                if (elapsed < durationMillis) {
                    return UserStatus.Trial(durationMillis - elapsed)
                } else {
                    return UserStatus.TrialExpired
                }
            } else {
                // 3. Create the users_by_device entry and start the trial
                docRef.set(mapOf(
                    "deviceId" to currentDeviceId,
                    "isAnonymous" to true,
                    "trialStartedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
                )).await()
                
                // The document is written before this check, so a device whose trial is disabled
                // still gets a start time recorded.
                if (trialStatus == 0) return UserStatus.TrialExpired
                // The trial has just started, so the whole duration remains.
                return UserStatus.Trial(TimeUnit.HOURS.toMillis(trialDurationHours))
            }
        } catch (e: Exception) {
            return UserStatus.AuthError(e)
        }
    }

    suspend fun loginWithXtream(serverUrl: String, username: String, password: String): Result<Unit> {
        val response = try {
            apiService.authenticate("$serverUrl/player_api.php", username, password)
        } catch (e: Exception) {
            // Only network or parsing exceptions reach here; an unsuccessful HTTP reply instead
            // falls through to the invalid-credentials failure.
            return Result.failure(Exception("Failed to connect to Xtream server: ${e.message}"))
        }
        
        // Both an HTTP success and auth equal to 1 are required; any other reply returns "Invalid
        // Xtream credentials".
        if (response.isSuccessful && response.body()?.userInfo?.auth == 1) {
            val userInfo = response.body()!!.userInfo!!
            val currentDeviceId = deviceId
            
            try {
                // 4. Check device limit before binding
                val existingDevices = firestore.collection(USERS_COLLECTION)
                    .whereEqualTo("xtreamUsername", username)
                    .get()
                    .await()
                
                // Each document ID is a device already bound to this username.
                val deviceIds = existingDevices.documents.mapNotNull { it.id }
                val maxConnections = configRepository.getMaxConnections()
                
                // With a limit of 2 and two other devices bound, this device is refused, but a
                // device already in the list may log in again even at the limit.
                if (deviceIds.size >= maxConnections && !deviceIds.contains(currentDeviceId)) {
                    return Result.failure(DeviceLimitExceededException("Device limit of $maxConnections reached for this account."))
                }

                // 5. Bind device to account
                val docRef = firestore.collection(USERS_COLLECTION).document(currentDeviceId)
                // Merging keeps deviceId and trialStartedAt from the trial document.
                docRef.set(mapOf(
                    "isAnonymous" to false,
                    "xtreamUsername" to username
                ), SetOptions.merge()).await()

                // 6. Save Authoritative Session
                sessionManager.saveCredentials(serverUrl, username, password, userInfo)
                // Credentials are saved only after the binding succeeds, so a Firestore failure
                // returns its exception and leaves the session unchanged.
                return Result.success(Unit)
            } catch (e: Exception) {
                return Result.failure(e)
            }
        }
        
        return Result.failure(Exception("Invalid Xtream credentials"))
    }

    /**
     * Any reply with user info counts as success; if auth is not 1, the info is stored with auth 0
     * and status "Expired", so callers must read getUserInfo to tell an expiry apart.
     */
    suspend fun validateAndRotateSession(): Result<Unit> {
        // Re-authenticate against the stored server first, then fall back to the other configured servers
        val user = sessionManager.getUsername()
        val pass = sessionManager.getPassword()
        val originalUrl = sessionManager.getServerUrl()

        // Both username and password are needed; the server URL may be missing, in which case only
        // the configured list is tried.
        if (user.isNullOrEmpty() || pass.isNullOrEmpty()) {
            return Result.failure(Exception("No local credentials found"))
        }

        if (!originalUrl.isNullOrEmpty()) {
            try {
                val response = apiService.authenticate("$originalUrl/player_api.php", user, pass)
                if (response.isSuccessful && response.body()?.userInfo != null) {
                    val info = response.body()!!.userInfo!!
                    if (info.auth == 1) {
                        sessionManager.saveCredentials(originalUrl, user, pass, info)
                        return Result.success(Unit)
                    } else {
                        sessionManager.saveCredentials(originalUrl, user, pass, info.copy(auth = 0, status = "Expired"))
                        return Result.success(Unit)
                    }
                }
            } catch (_: Exception) {}
        }

        val urls = configRepository.getAvailableXtreamUrls()
        // This failure can follow a failed attempt on the stored server.
        if (urls.isEmpty()) return Result.failure(Exception("No server URLs available in configuration"))

        var lastException: Exception? = null
        for (url in urls) {
            // The stored server was already tried above.
            if (url == originalUrl) continue
            try {
                val response = apiService.authenticate("$url/player_api.php", user, pass)
                if (response.isSuccessful && response.body()?.userInfo != null) {
                    val info = response.body()!!.userInfo!!
                    if (info.auth == 1) {
                        sessionManager.saveCredentials(url, user, pass, info)
                        return Result.success(Unit)
                    } else {
                        sessionManager.saveCredentials(url, user, pass, info.copy(auth = 0, status = "Expired"))
                        return Result.success(Unit)
                    }
                }
            } catch (e: Exception) {
                // Only exceptions are recorded; unsuccessful HTTP replies do not update
                // lastException, so they end in "All servers failed" unless some server threw.
                lastException = e
            }
        }
        return Result.failure(lastException ?: Exception("All servers failed"))
    }

    /**
     * Errors are swallowed, and missing credentials return quietly, so this never fails for its
     * caller.
     */
    suspend fun refreshUserSession() {
        val url = sessionManager.getServerUrl() ?: return
        val user = sessionManager.getUsername() ?: return
        val pass = sessionManager.getPassword() ?: return
        
        // With user info already stored, no network call is made.
        if (sessionManager.getUserInfo() != null) return

        try {
            val response = apiService.authenticate("$url/player_api.php", user, pass)
            if (response.isSuccessful && response.body()?.userInfo != null) {
                val info = response.body()!!.userInfo!!
                if (info.auth == 1) {
                    sessionManager.saveCredentials(url, user, pass, info)
                } else {
                    sessionManager.saveCredentials(url, user, pass, info.copy(auth = 0, status = "Expired"))
                }
            }
        } catch (_: Exception) {}
    }

    fun getUserInfo() = sessionManager.getUserInfo()

    /**
     * Unbinds the device from its account and clears every local trace of the session.
     */
    suspend fun logout() {
        val currentDeviceId = deviceId
        try {
            // Reset to anonymous: delete xtreamUsername and set isAnonymous to true
            // This "unbinds" the device from the account
            val docRef = firestore.collection(USERS_COLLECTION).document(currentDeviceId)
            // update, unlike set, fails on a missing document; that failure is caught and ignored.
            docRef.update(mapOf(
                "isAnonymous" to true,
                "xtreamUsername" to com.google.firebase.firestore.FieldValue.delete()
            )).await()
        } catch (_: Exception) {
            // Continue if Firestore update fails
        } finally {
            // Running in finally means local credentials, tables and cache are cleared even when
            // the Firestore update fails.
            sessionManager.clearCredentials()
            // Clear local DB to ensure no data from previous account is shown
            withContext(Dispatchers.IO) {
                // Room's clearAllTables blocks and may not run on the main thread, so it is moved
                // to the IO dispatcher.
                db.clearAllTables()
            }
            inMemoryCache.clear()
        }
    }

    /**
     * Lets callers tell a device-limit refusal apart from other login failures.
     */
    class DeviceLimitExceededException(message: String) : Exception(message)
}
