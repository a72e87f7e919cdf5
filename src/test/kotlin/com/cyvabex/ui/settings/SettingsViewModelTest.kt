/*
 * Drives the settings view model against the local panel, the in-memory Firebase services and a
 * real WorkManager. The tests cover account details, sync scheduling and logout; a trial countdown
 * and an expired trial that forces logout; and category visibility with the parental PIN. Each
 * view model comes from the generated factory with the shared test graph. State that settles on
 * other threads is polled with until.
 */
package com.cyvabex.ui.settings

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import com.cyvabex.ui.details.VmTest
import com.cyvabex.workers.ContentSyncWorker
import com.google.firebase.Timestamp
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SettingsViewModelTest : VmTest() {
    private fun vm() = SettingsViewModel_Factory.newInstance(r.app, r.session, r.content, r.catPrefs, r.auth, r.parental, r.config)
    /**
     * single() throws while nothing is enqueued under that unique name, so callers first poll it
     * through runCatching.
     */
    private fun work() = WorkManager.getInstance(r.app).getWorkInfosForUniqueWork("ContentSyncWorker").get().single()

    /** A fresh WorkManager per test (its instance is static), with the worker factory that Hilt's stands for. */
    @Before fun workManager() = WorkManagerImpl.setDelegate(WorkManagerImpl(r.app, Configuration.Builder().setTaskExecutor(Executors.newSingleThreadExecutor())
        .setWorkerFactory(object : WorkerFactory() {
            // Whatever worker name is asked for, this returns a ContentSyncWorker built on the
            // test's content and category preferences.
            override fun createWorker(c: Context, name: String, p: WorkerParameters) = ContentSyncWorker(c, p, r.content, r.catPrefs)
        }).build()))

    @Test fun accountIntervalSchedulingAndLogout() {
        assertTrue(runBlocking { r.auth.loginWithXtream(panel.url(), "demo", "demo") }.isSuccess)
        val vm = vm()
        assertEquals(listOf("demo", "3"), vm.userInfo.value.let { listOf(it?.username, it?.maxConnections) })
        assertNull(vm.trialTimeRemaining.value)

        vm.onUpdateIntervalSelected(6)
        // Polls because the periodic work may not be enqueued yet when onUpdateIntervalSelected
        // returns.
        until { runCatching { work() }.isSuccess }
        // 6 hours is 21,600,000 ms; the chosen interval is also stored in the category
        // preferences.
        assertEquals(TimeUnit.HOURS.toMillis(6), work().periodicityInfo!!.repeatIntervalMillis)
        assertEquals(6, r.catPrefs.getAutoUpdateInterval())

        vm.onLogoutClicked()
        until { vm.logoutComplete.value }
        assertNull(r.session.getUsername())
        assertEquals(WorkInfo.State.CANCELLED, work().state)
    }

    @Test fun trialCountsDownAndExpiredTrialLogsOut() {
        remote("demo_user" to "prueba", "trial_status" to 1, "trial_time" to 2)
        r.session.saveCredentials(panel.url(), "prueba", "prueba123")
        val vm = vm()
        assertEquals("Prueba", vm.userInfo.value?.username)
        until { vm.trialTimeRemaining.value != null }
        // Only the hours are fixed, as 01 or 02; minutes and seconds may be any two digits because
        // they depend on when the countdown is read.
        assertTrue(vm.trialTimeRemaining.value!!.matches(Regex("en 0[12]:\\d\\d:\\d\\d")))

        // A trial start at the epoch, Date(0), lies long in the past, so a view model built after
        // this write sees the trial as over.
        r.firestore.collection("users_by_device").document("tv-1").set(mapOf("isAnonymous" to true, "trialStartedAt" to Timestamp(Date(0))))
        val expired = vm()
        until { expired.logoutComplete.value }
        assertEquals("Expirado", expired.trialTimeRemaining.value)
    }

    @Test fun categoryVisibilityAndPin() {
        val vm = vm()
        // Starts a collector on the view model's own scope, so the preferences flow has a
        // subscriber while the test polls its value.
        vm.viewModelScope.launch { vm.categoryPreferences.collect {} }
        until { vm.categoryPreferences.value.isNotEmpty() }
        assertEquals(listOf("Eventos Deportivos", "Infantiles", "Noticias"), vm.categoryPreferences.value.map { it.categoryName })
        // Before updatePin, 0000 is the accepted PIN and 1234 is refused; after updatePin("1234"),
        // 1234 passes.
        assertFalse(vm.checkPin("1234"))
        assertTrue(vm.checkPin("0000"))
        vm.unlockContent()
        // The unlock adds a fourth category to the three shown while locked.
        until { vm.categoryPreferences.value.size == 4 }
        assertTrue(r.parental.isMasterUnlocked())
        vm.updatePin("1234")
        assertTrue(vm.checkPin("1234"))

        vm.selectCategoryType("movie")
        vm.toggleCategoryVisibility("10", false, "movie")
        // Hiding category 10 of type movie makes Acción invisible, and its id lands in the stored
        // hidden set.
        until { vm.categoryPreferences.value.map { it.categoryName to it.isVisible } == listOf("Acción" to false, "Comedia" to true) }
        assertEquals(setOf("10"), r.catPrefs.getHiddenCategoryIds())
    }
}
