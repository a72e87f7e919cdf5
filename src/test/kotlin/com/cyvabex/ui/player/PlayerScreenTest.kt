/*
 * Drives PlayerScreen inside a real NavHost with an inicio route and a player route.
 * PlayerViewModel is created by Hilt's view-model factory from the activity component, so it
 * receives the application graph. open sets the content, navigates to a player route and waits
 * until the factory has produced the model, which vm then reads. await steps Robolectric's main
 * looper in short slices while the Compose rule polls a condition, so posted player and repository
 * callbacks can run. The tests cover live zapping with the .ts fallback and aspect ratio, the
 * channel list, movie resume and progress saving, the next-episode countdown, and the error
 * screen.
 */
package com.cyvabex.ui.player

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.Player
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.cyvabex.MainApplication
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.ui.details.VmTest
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** PlayerScreen in TvApp's player route, with the view model from the app's graph, over the panel stand-in. */
@Config(application = MainApplication::class, qualifiers = "w1280dp-h720dp")
class PlayerScreenTest : VmTest() {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var nav: NavHostController
    /**
     * Assigned from inside the composable when the factory returns. It stays null until the player
     * route has composed, so vm's !! relies on open having finished.
     */
    private var model: PlayerViewModel? = null
    private val vm get() = model!!
    /**
     * Base live URL built from the saved server URL with demo/demo in the path; a channel id plus
     * .m3u8 or .ts completes it.
     */
    private val live get() = "${r.session.getServerUrl()}/live/demo/demo/"

    private fun open(route: String) {
        // The cast exposes the view-model keys and component builder that HiltViewModelFactory
        // needs.
        val c = ActivityComponentManager(rule.activity).generatedComponent() as HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
        rule.setContent {
            nav = rememberNavController()
            // inicio is the start destination, so leaving the player route by pop or back ends up
            // there.
            NavHost(nav, "inicio") {
                composable("inicio") {}
                composable(
                    "player?streamId={streamId}&vodId={vodId}&seriesId={seriesId}&episodeId={episodeId}&videoTitle={videoTitle}&categoryId={categoryId}",
                    listOf("streamId", "vodId", "episodeId", "videoTitle", "categoryId").map { navArgument(it) { type = NavType.StringType; nullable = true } } +
                        navArgument("seriesId") { type = NavType.IntType; defaultValue = -1 }
                ) { entry ->
                    PlayerScreen(nav, viewModel<PlayerViewModel>(factory = HiltViewModelFactory(c.viewModelKeys, entry.defaultViewModelProviderFactory, c.viewModelComponentBuilder)).also { model = it })
                }
            }
        }
        // Navigation runs on the UI thread after setContent has assigned nav.
        rule.runOnUiThread { nav.navigate(route) }
        await { model != null }
    }

    /**
     * Polls for at most 30 s. Each poll advances the paused main looper by 10 ms and sleeps 5 ms,
     * so work on other threads, such as playback and network calls, can progress.
     */
    private fun await(ok: () -> Boolean) = rule.waitUntil(30_000) {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
        ok()
    }

    /**
     * Both conditions must hold, so an earlier URL that is still ready does not match.
     */
    private fun awaitReady(url: String) = await { vm.videoUrl.value == url && vm.exoPlayer.playbackState == Player.STATE_READY }

    private fun click(text: String) = rule.onNodeWithText(text).performClick().also { rule.waitForIdle() }

    private fun tapScreen() = rule.onRoot().performClick().also { rule.waitForIdle() }

    @Test fun liveChannelZapsWithFallbackAndSwitchesAspectRatio() {
        open("player?streamId=101&videoTitle=Noticias&categoryId=1")
        awaitReady(live + "101.m3u8")
        Thread.sleep(11_000) // live progress counts after 10 s of watching
        // The root is tapped first, as before each overlay control here, so that Siguiente is on
        // screen to click.
        tapScreen()
        rule.onNodeWithContentDescription("Siguiente").performClick()
        tapScreen()
        rule.onNodeWithText("Canal Internacional").assertIsDisplayed()
        // The zap saves the channel left, under its own id
        await { progressDoc("live_101").get().result!!.exists() }
        assertEquals("Noticias 24 Horas", progressDoc("live_101").get().result!!.getString("title"))
        await { vm.videoUrl.value == live + "102.m3u8" }
        // Channel 102 starts on its .m3u8 URL but only becomes ready on .ts, which shows the view
        // model fell back.
        awaitReady(live + "102.ts")
        tapScreen()
        rule.onNodeWithContentDescription("Anterior").performClick()
        // Anterior returns to 101, whose .m3u8 plays without any fallback.
        awaitReady(live + "101.m3u8")

        // Opens settings, then the aspect-ratio menu; choosing Zoom sets resize mode 4.
        rule.onNodeWithContentDescription("Configuración").performClick()
        click("Relación de aspecto")
        click("Zoom")
        assertEquals(4, vm.resizeMode.value)
    }

    @Test fun channelListPlaysAnotherCategoryAndClosesOnBack() {
        open("player?streamId=101&categoryId=1")
        await { vm.videoUrl.value != null }
        tapScreen()
        click("Lista")
        await { rule.onAllNodesWithText("Todos").fetchSemanticsNodes().isNotEmpty() }
        // Back while the list is open closes only the list, and the current route stays player.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Todos").assertDoesNotExist()
        assertEquals("player", nav.currentDestination?.route?.substringBefore('?'))

        tapScreen()
        click("Lista")
        // Choosing Infantiles and then Dibujos Animados plays stream 301 from a different category
        // than the starting one.
        await { rule.onAllNodesWithText("Infantiles").fetchSemanticsNodes().isNotEmpty() }
        click("Infantiles")
        click("Dibujos Animados")
        awaitReady(live + "301.m3u8")
        assertEquals("301", vm.currentStreamId.value)
    }

    @Test fun movieResumesAndSavesItsProgress() {
        // Seeds saved progress at 6000 ms of 60000 ms, so opening the movie resumes.
        save(WatchProgress("movie_1001", "MOVIE", position = 6000, duration = 60000))

        open("player?vodId=1001")
        // Reaching at least 6500 shows that playback started from the saved 6000 and moved on, not
        // from zero.
        await { vm.exoPlayer.playbackState == Player.STATE_READY && vm.exoPlayer.currentPosition >= 6500 }
        assertEquals("Reanudando...", ShadowToast.getTextOfLatestToast())
        rule.mainClock.advanceTimeBy(1500) // the tracker samples the position each second
        // Leaves the route. The wait then requires a saved lastWatched above zero before the
        // document is read.
        rule.runOnUiThread { nav.popBackStack() }
        await { progressDoc("movie_1001").get().result!!.getLong("lastWatched")!! > 0 }
        val doc = progressDoc("movie_1001").get().result!!
        assertEquals("El Último Guardián", doc.getString("title"))
        // The saved position is at least the 6500 reached before leaving.
        assertTrue(doc.getLong("position")!! >= 6500)
    }

    @Test fun episodeEndCountsDownToTheNextOne() {
        open("player?seriesId=501&episodeId=50102")
        awaitReady("${panel.url()}/series/demo/demo/50102.mp4")
        // Seeks to 500 ms before the end, so the episode finishes within the wait.
        rule.runOnUiThread { vm.exoPlayer.seekTo(vm.exoPlayer.duration - 500) }
        await { rule.onAllNodesWithText("1. El regreso").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Siguiente episodio en 10 s").assertIsDisplayed()
        // The countdown starts at 10 s. Advancing the Compose clock by 10.5 s lets it run out, and
        // episode 50201 loads.
        rule.mainClock.advanceTimeBy(10_500)
        await { vm.videoUrl.value == "${panel.url()}/series/demo/demo/50201.mp4" }
        rule.onNodeWithText("1. El regreso").assertDoesNotExist()
    }

    @Test fun movieThePanelLacksShowsTheErrorScreen() {
        // Inserts movie 1099 into the local database so the route has an item. The expected server
        // error comes from requesting it from the panel.
        runBlocking { r.db.vodItemDao().insertAll(listOf(VodItem(streamId = 1099, name = "Sin fuente"))) }
        open("player?vodId=1099")
        await { rule.onAllNodesWithText("Error del servidor").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Reintentar").assertIsDisplayed()
        // Volver pops back to inicio.
        click("Volver")
        assertEquals("inicio", nav.currentDestination?.route)
    }
}
