/*
 * Builds the real MainApplication under Robolectric and checks two halves of its dependency graph
 * in one test. First, the worker factory from the app's WorkManager configuration creates a
 * ContentSyncWorker. The worker runs directly and must leave three VOD items in its repository.
 * Then Hilt's view-model factory, taken from a plain ComponentActivity's generated component,
 * creates each screen's view model. Reflection then checks that they hold the very same
 * repository, session, database and preferences instances as the worker. Order matters: Firebase,
 * remote config and saved credentials are set up before the worker is created and run.
 */
package com.cyvabex.di

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cyvabex.MainApplication
import com.cyvabex.TestEnv
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.session.SessionManager
import com.cyvabex.ui.MainViewModel
import com.cyvabex.ui.agenda.SportsAgendaViewModel
import com.cyvabex.ui.details.DetailsViewModel
import com.cyvabex.ui.details.SeriesDetailsViewModel
import com.cyvabex.ui.favorites.FavoritesViewModel
import com.cyvabex.ui.history.HistoryViewModel
import com.cyvabex.ui.home.HomeViewModel
import com.cyvabex.ui.login.LoginViewModel
import com.cyvabex.ui.player.PlayerViewModel
import com.cyvabex.ui.search.SearchViewModel
import com.cyvabex.ui.settings.SettingsViewModel
import com.cyvabex.workers.ContentSyncWorker
import com.google.firebase.FirebaseApp
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The real MainApplication's graph: its WorkManager worker and Hilt's view-model factory. */
@RunWith(RobolectricTestRunner::class)
class AppGraphTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * A fresh panel for each test instance, shut down by stop() after each test.
     */
    private val panel = TestEnv.panel()

    @After fun stop() = panel.stop()

    /**
     * Reads a private field by reflection and throws NullPointerException if it holds null, so the
     * identity checks below always compare real instances. Calls chain through the graph, e.g.
     * content.f("db") reaches the repository's database.
     */
    private fun Any.f(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!

    @Test fun workerSyncsThenHiltFactoryHandsOutViewModelsOnSharedSingletons() {
        FirebaseApp.initializeApp(app)
        TestEnv.remoteConfig(panel)
        // Saves the panel URL and the demo login into the "app_prefs" shared preferences before
        // any worker or view model is built.
        SessionManager(app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)).saveCredentials(panel.url(), "demo", "demo")
        val factory = app.workManagerConfiguration.workerFactory
        val executor = Executors.newSingleThreadExecutor()
        // Hand-built parameters: a random id, no input, no tags, zero run attempts and generation,
        // and one single-thread executor for both background work and task scheduling. The last
        // two arguments are the progress and foreground updaters, and both throw if called, so the
        // test fails if the worker reports progress or asks to run in the foreground.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            WorkManagerTaskExecutor(executor), factory, { _, _, _ -> error("") }, { _, _, _ -> error("") })
        // Going through the app's factory gives the worker its injected dependencies; the cast
        // throws if the factory hands back another type.
        val worker = factory.createWorker(app, ContentSyncWorker::class.java.name, params) as ContentSyncWorker
        // doWork is called inside runBlocking on the test thread instead of being enqueued with
        // WorkManager.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        val content = worker.f("contentRepository") as ContentRepository
        // Three VOD items are what the sync of the panel's catalogue is expected to store.
        assertEquals(3, runBlocking { content.getAllVodItems() }.size)

        // The extras become SavedStateHandle values: vodId for DetailsViewModel and seriesId for
        // SeriesDetailsViewModel.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java,
            Intent().putExtra("vodId", "1001").putExtra("seriesId", 501)).create().get()
        // The activity is not a Hilt entry point itself, so its component is cast to Hilt's entry
        // point to get the view-model keys and component builder that HiltViewModelFactory needs.
        val c = ActivityComponentManager(activity).generatedComponent() as HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
        val vms = ViewModelProvider(activity, HiltViewModelFactory(c.viewModelKeys, activity.defaultViewModelProviderFactory, c.viewModelComponentBuilder))
        // Each view model is built once to prove Hilt can create it; the results are kept in the
        // activity's ViewModelStore, so later lookups such as HomeViewModel below return the same
        // instance.
        listOf(MainViewModel::class, LoginViewModel::class, HomeViewModel::class, SeriesDetailsViewModel::class, PlayerViewModel::class,
            FavoritesViewModel::class, HistoryViewModel::class, SearchViewModel::class, SportsAgendaViewModel::class).forEach { vms[it.java] }
        val details = vms[DetailsViewModel::class.java]
        val settings = vms[SettingsViewModel::class.java]
        // Waits up to ten seconds, stepping the main looper 10 ms at a time, for the details load;
        // the assertion then fails if the load never finished.
        val end = System.currentTimeMillis() + 10_000
        while (details.isLoading.value && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        assertEquals("Marta Ruiz", details.details.value?.director)

        // The worker and the details view model hold one repository instance, so it is shared
        // across the worker and view-model components.
        assertSame(content, details.f("contentRepository"))
        val session = settings.f("sessionManager")
        assertSame(session, vms[HomeViewModel::class.java].f("sessionManager"))
        // The login flow's auth repository and the content repository share one database object.
        assertSame(content.f("db"), vms[LoginViewModel::class.java].f("authRepository").f("db"))
        // Parental control and category preferences use the same SharedPreferences instance as the
        // session.
        assertSame(session.f("prefs"), settings.f("parentalControlManager").f("prefs"))
        assertSame(session.f("prefs"), settings.f("categoryPreferencesRepository").f("sharedPreferences"))
    }
}
