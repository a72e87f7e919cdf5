/*
 * Runs MainViewModel's start-up decision against real repositories and checks which route it
 * settles on. repos() sets the remote config values, fixes the device id to "tv-1" and builds a
 * Repos. It then gives Robolectric's active network internet capability. start() creates the view
 * model through its generated factory and steps the looper until the state leaves Loading, so the
 * decision begins at construction. Each test arranges Firestore, the session or the config before
 * calling start().
 */
package com.cyvabex.ui

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.Configuration
import androidx.work.WorkManager
import com.cyvabex.TestEnv
import com.cyvabex.data.Repos
import com.cyvabex.utils.NetworkConnectivityObserver
import java.util.Date
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainViewModelTest {
    private val panel = TestEnv.panel()
    /**
     * Set in repos(); each test calls it first, otherwise stop() throws on the uninitialised
     * lateinit.
     */
    private lateinit var r: Repos

    private fun repos(vararg rc: Pair<String, Any>) {
        TestEnv.remoteConfig(panel, *rc)
        TestEnv.deviceId("tv-1")
        r = Repos()
        // Robolectric's default network carries no capabilities; a device's reaches the internet.
        val cm = r.app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun start(): MainUiState {
        // The generated factory's newInstance calls the constructor directly, bypassing Hilt, with
        // the Repos parts and a fresh NetworkConnectivityObserver.
        val vm = MainViewModel_Factory.newInstance(r.app, r.auth, r.config, r.session, r.content, r.catPrefs, NetworkConnectivityObserver(r.app))
        TestEnv.idleUntil { vm.uiState.value != MainUiState.Loading }
        return vm.uiState.value
    }

    @After fun stop() {
        panel.stop()
        r.db.close()
    }

    @Test fun newDeviceWithTrialsOnStartsHomeOnTheDemoAccount() {
        // Trials are on, demo credentials are set and no login is saved: the expected result is
        // home on the demo account, with the panel as the server URL.
        repos("trial_status" to 1, "demo_user" to "prueba", "demo_pass" to "prueba123")
        assertEquals(MainUiState.Success("home"), start())
        assertEquals(listOf(panel.url(), "prueba"), listOf(r.session.getServerUrl(), r.session.getUsername()))
        assertEquals("Active", r.session.getUserInfo()!!.status)
    }

    @Test fun expiredTrialStartsAtLogin() = runBlocking<Unit> {
        // Sets trial_time to 1 and trialStartedAt to two hours back (7,200,000 ms); the test
        // expects login and the saved credentials to be cleared.
        repos("trial_status" to 1, "trial_time" to 1, "demo_user" to "prueba", "demo_pass" to "prueba123")
        r.firestore.collection("users_by_device").document("tv-1")
            .set(mapOf("isAnonymous" to true, "trialStartedAt" to Date(System.currentTimeMillis() - 7_200_000))).await()
        r.session.saveCredentials(panel.url(), "prueba", "prueba123")
        assertEquals(MainUiState.Success("login"), start())
        assertTrue(!r.session.hasCredentials())
    }

    @Test fun fullAccountWithAValidSessionStartsHome() = runBlocking<Unit> {
        repos()
        r.auth.loginWithXtream(panel.url(), "demo", "demo")
        // WorkManager is initialised so the unique work named "ContentSyncWorker" can be counted;
        // exactly one entry is expected after the home start.
        WorkManager.initialize(r.app, Configuration.Builder().build())
        assertEquals(MainUiState.Success("home"), start())
        assertEquals("demo", r.session.getUsername())
        assertEquals(1, WorkManager.getInstance(r.app).getWorkInfosForUniqueWork("ContentSyncWorker").get().size)
    }

    @Test fun remoteConfigFailureIsAnError() {
        repos()
        // Points the remote config file property at a missing path after repos(); the test expects
        // the fetch in start() to fail with an Error carrying that message.
        System.setProperty("firebase.remoteconfig.file", "/nonexistent/remote-config.json")
        assertTrue((start() as MainUiState.Error).message.startsWith("No se pudo obtener la configuración remota"))
    }
}
