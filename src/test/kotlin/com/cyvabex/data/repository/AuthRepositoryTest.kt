/*
 * Exercises AuthRepository against a test panel and Firestore. start() must run first in each
 * test: it writes Remote Config, sets the device id to tv-1, builds Repos and fetches the config.
 * Setting another device id mid-test makes later calls act as that device, since users_by_device
 * documents are keyed on it.
 */
package com.cyvabex.data.repository

import android.app.Application
import com.cyvabex.TestEnv
import com.cyvabex.data.Repos
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRepositoryTest {
    private val panel = TestEnv.panel()
    private lateinit var r: Repos

    private fun start(vararg rc: Pair<String, Any>) = runBlocking {
        TestEnv.remoteConfig(panel, *rc)
        TestEnv.deviceId("tv-1")
        r = Repos()
        r.config.fetchAndActivate()
    }

    private fun device(id: String) = r.firestore.collection("users_by_device").document(id)

    @After fun stop() {
        panel.stop()
        r.db.close()
    }

    @Test fun loginAcceptsRejectsAndLimitsDevices() = runBlocking<Unit> {
        start("max_conex" to 1)
        assertTrue(r.auth.loginWithXtream(panel.url(), "demo", "mala").isFailure)
        // A refused login must leave no stored credentials.
        assertFalse(r.session.hasCredentials())

        assertTrue(r.auth.loginWithXtream(panel.url(), "demo", "demo").isSuccess)
        assertEquals(1, r.session.getUserInfo()!!.auth)
        val doc = device("tv-1").get().await()
        assertEquals(false, doc.getBoolean("isAnonymous"))
        assertEquals("demo", doc.getString("xtreamUsername"))
        // Logging in again on the same device is still allowed under max_conex 1.
        assertTrue(r.auth.loginWithXtream(panel.url(), "demo", "demo").isSuccess)

        TestEnv.deviceId("tv-2")
        // A second device for the same user goes over max_conex 1.
        val limited = r.auth.loginWithXtream(panel.url(), "demo", "demo").exceptionOrNull()
        assertTrue(limited is AuthRepository.DeviceLimitExceededException)
    }

    @Test fun startUpStatusFollowsTrialSettingsAndDevice() = runBlocking<Unit> {
        start("trial_status" to 1, "trial_time" to 2)
        // trial_time 2 gives a device seen for the first time a trial of 2 hours, which is
        // 7,200,000 ms.
        assertEquals(UserStatus.Trial(TimeUnit.HOURS.toMillis(2)), r.auth.checkAndInitializeUser())
        assertEquals(true, device("tv-1").get().await().getBoolean("isAnonymous"))

        // This trial started 3 hours ago, beyond the 2-hour trial length.
        device("tv-2").set(mapOf("isAnonymous" to true, "trialStartedAt" to Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3)))).await()
        TestEnv.deviceId("tv-2")
        assertEquals(UserStatus.TrialExpired, r.auth.checkAndInitializeUser())
        r.auth.loginWithXtream(panel.url(), "demo", "demo")
        assertEquals(UserStatus.FullAccount, r.auth.checkAndInitializeUser())

        TestEnv.remoteConfig(panel, "trial_status" to 0)
        // A zero minimum interval makes the fetch read the new file instead of keeping the cached
        // values.
        r.remoteConfig.fetch(0).await()
        r.remoteConfig.activate().await()
        TestEnv.deviceId("tv-3")
        // With trials off, even a new device gets TrialExpired.
        assertEquals(UserStatus.TrialExpired, r.auth.checkAndInitializeUser())
    }
}
