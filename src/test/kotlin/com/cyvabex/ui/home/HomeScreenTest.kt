/*
 * Renders the real HomeScreen inside a NavHost on a Hilt activity and checks the live, movie,
 * series, menu, exclusive-event and trial flows end to end. start() initialises Firebase, sets
 * remote config and device "tv-1", and runs an optional hook. It then saves the login, launches
 * HiltTestActivity and waits until the home view model has content rows. Clicks from the three
 * item callbacks are recorded as strings. The captured view model and nav controller let tests
 * wait on state. A global snapshot write observer posts apply notifications to the main looper and
 * is disposed of in stop().
 */
package com.cyvabex.ui.home

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasRequestFocusAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.Player
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.cyvabex.TestEnv
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.session.SessionManager
import com.cyvabex.di.StorageModule
import com.cyvabex.ui.theme.TvMaterialTheme
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import java.util.Date
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Gives hiltViewModel() the activity component, as an @AndroidEntryPoint activity does. */
class HiltTestActivity : ComponentActivity(), GeneratedComponentManager<Any> {
    /**
     * One manager per activity, created when the component is first asked for.
     */
    private val components by lazy { ActivityComponentManager(this) }
    override fun generatedComponent(): Any = components.generatedComponent()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class HomeScreenTest {
    /**
     * An empty rule, because start() builds the activity with Robolectric.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val panel = TestEnv.panel()
    /**
     * Captured from the composable so tests can poll its flows; it stays null until the home route
     * first composes.
     */
    private var vm: HomeViewModel? = null
    /**
     * Set during composition; the trial test reads its current route.
     */
    private lateinit var nav: NavHostController
    private val clicks = mutableListOf<String>()
    private var activity: ActivityController<HiltTestActivity>? = null

    // Compose starts its global-snapshot pump once per JVM; it stalls for good when a test ends with its notice queued.
    private val pump = Snapshot.registerGlobalWriteObserver { Handler(Looper.getMainLooper()).post { Snapshot.sendApplyNotifications() } }

    @After fun stop() {
        activity?.pause()?.stop()?.destroy()
        // Drains posted work, including queued snapshot notices, before the observer is disposed
        // of.
        shadowOf(Looper.getMainLooper()).idle()
        pump.dispose()
        panel.stop()
    }

    /** The home route of a NavHost with the real graph, after the sync of [user]'s catalogue. */
    private fun start(user: String = "demo", pass: String = user, vararg rc: Pair<String, Any>, before: suspend () -> Unit = {}) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        FirebaseApp.initializeApp(app)
        TestEnv.remoteConfig(panel, *rc)
        TestEnv.deviceId("tv-1")
        // The fetch and the hook both finish before the activity starts.
        runBlocking { FirebaseRemoteConfig.getInstance().fetchAndActivate().await(); before() }
        // The credentials go into the preferences from StorageModule's provider.
        SessionManager(StorageModule.provideSharedPreferences(app)).saveCredentials(panel.url(), user, pass)
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup()
        activity!!.get().setContent {
            TvMaterialTheme {
                nav = rememberNavController()
                NavHost(nav, "home") {
                    composable("home") {
                        // The first two callbacks are recorded as type:id, with the second using
                        // streamId; the third is recorded by its contentId alone.
                        HomeScreen(nav, { clicks += "${it.type}:${it.id}" }, { clicks += "${it.type}:${it.streamId}" }, { clicks += it.contentId },
                            hiltViewModel<HomeViewModel>().also { vm = it })
                    }
                    // A bare login destination, so the trial test can detect navigation by its
                    // text.
                    composable("login") { Text("login") }
                }
            }
        }
        // Home counts as ready once the view model has at least one content row.
        until { vm?.contentRows?.value?.isNotEmpty() == true }
    }

    private fun until(ok: () -> Boolean) = TestEnv.idleUntil { compose.waitForIdle(); ok() }

    /**
     * Only clickable nodes with the text; i picks among duplicates in tree order.
     */
    private fun node(text: String, i: Int = 0) = compose.onAllNodes(hasText(text) and hasClickAction())[i]

    @Test fun liveListsTheChannelsAndPreviewsTheFocusedOne() {
        start()
        // Requests focus on the unmerged node that holds the channel's text; focusedItem and the
        // preview player are expected to follow it.
        compose.onNode(hasRequestFocusAction() and hasAnyChild(hasText("Noticias 24 Horas")), useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.RequestFocus)
        // Waits until the focused item is channel 101 and ExoPlayer reports STATE_READY.
        until { vm!!.focusedItem.value?.id == "101" && vm!!.exoPlayer.playbackState == Player.STATE_READY }
        node("Noticias 24 Horas").performClick()
        assertEquals(listOf("live:101"), clicks)
    }

    @Test fun movieRowsFillTheDetailsPaneAndThePopupMovesTheSelection() {
        start()
        compose.onNodeWithText("Películas").performClick()
        // After switching to Películas, the rows must be the two movie categories, with Acción
        // selected and three featured movies.
        until { vm!!.contentRows.value.map { it.title } == listOf("Acción", "Comedia") && vm!!.selectedCategoryName.value == "Acción" && vm!!.featuredMovies.value.size == 3 }
        node("Acción").performClick()
        node("Comedia").performClick()
        until { vm!!.selectedCategoryName.value == "Comedia" }
        // Index 1 is the second focusable node with this title.
        compose.onAllNodes(hasText("Vacaciones en Familia") and hasRequestFocusAction())[1].performSemanticsAction(SemanticsActions.RequestFocus)
        until { compose.onAllNodesWithText("Un viaje a la costa que sale mal.").fetchSemanticsNodes().isNotEmpty() }
        node("Vacaciones en Familia", 1).performClick()
        node("Vacaciones en Familia", 0).performClick()
        compose.onNodeWithText("Series").performClick()
        until { vm!!.contentRows.value.firstOrNull()?.items?.firstOrNull()?.type == "series" }
        node("Vecinos Locos", 1).performClick()
        // Both movie clicks report 1003, and the series click reports 502.
        assertEquals(listOf("movie:1003", "movie:1003", "series:502"), clicks)
    }

    @Test fun eachHostedMenuShowsItsScreenAndSettingsRunsTheForcedUpdate() {
        start()
        // Each pair is a menu label and a text its screen shows once open; the menus are visited
        // in turn.
        listOf("Favoritos" to "Mis Favoritos", "Historial" to "Todavía no has visto nada", "Buscar" to "Escribe al menos 3 letras para buscar",
            "Agenda" to "Agenda Deportiva", "Ajustes" to "Actualizar contenido ahora").forEach { (menu, text) ->
            node(menu).performClick()
            until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        }
        // A separate repository over the same preferences, used to read the last update time.
        val prefs = CategoryPreferencesRepository(StorageModule.provideSharedPreferences(ApplicationProvider.getApplicationContext()))
        val before = prefs.getLastUpdateTime()
        node("Actualizar contenido ahora").performClick()
        // The forced update counts as done when the stored time moves past the earlier value.
        until { prefs.getLastUpdateTime() > before }
    }

    @Test fun exclusiveEventComesFirstInLiveAndItsModalPlaysItThenRestoresTheFocus() {
        // exclusivo_url holds a JSON list with one event whose stream is served by the panel.
        start("demo", "demo", "exclusivo_url" to """[{"id":"final","title":"Gran Final de Copa","streamUrl":"${panel.url()}/events/final.m3u8"}]""")
        // The event's id "final" is expected to show up as exclusive_final and to start focused.
        until { vm!!.focusedItem.value?.id == "exclusive_final" }
        assertEquals("EVENTOS EXCLUSIVOS", vm!!.selectedCategoryName.value)
        node("Gran Final de Copa").assertExists()
        // Index 1 is the second clickable EVENTOS EXCLUSIVOS node, which opens the modal;
        // meanwhile focus sits on an item of type exclusive_transition.
        node("EVENTOS EXCLUSIVOS", 1).performClick()
        until { vm!!.showExclusiveEventsModal.value }
        assertEquals("exclusive_transition", vm!!.focusedItem.value?.type)
        node("Gran Final de Copa", 1).performClick()
        until { !vm!!.showExclusiveEventsModal.value }
        // Choosing the event closes the modal, returns focus to the event and reports it once,
        // through the click callback, as live.
        assertEquals(listOf("exclusive_final", "live:exclusive_final"), listOf(vm!!.focusedItem.value?.id, clicks.single()))
    }

    @Test fun aDemoTrialRunningOutGoesToLogin() {
        // trialStartedAt is set 3,590,000 ms back, ten seconds short of an hour, with trial_time
        // 1; the test expects the app to navigate to login.
        start("prueba", "prueba123", "trial_status" to 1, "trial_time" to 1, "demo_user" to "prueba", "demo_pass" to "prueba123") {
            FirebaseFirestore.getInstance().collection("users_by_device").document("tv-1")
                .set(mapOf("isAnonymous" to true, "trialStartedAt" to Date(System.currentTimeMillis() - 3_590_000))).await()
        }
        until { nav.currentDestination?.route == "login" }
        compose.onNodeWithText("login").assertExists()
    }
}
