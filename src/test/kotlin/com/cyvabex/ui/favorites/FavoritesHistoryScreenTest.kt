/*
 * Exercises the favourites and history screens in Compose, on Hilt-built view models, over a base
 * class that menu screen tests extend. For each instance, MenuScreenTest prepares the panel,
 * remote config, device "tv-1", demo login and synced catalogue. It hosts content on the rule's
 * ComponentActivity in the app theme and polls with Compose idling between checks. Each test seeds
 * favourites or watch-progress documents first, then builds the view model, shows its screen and
 * waits for loading to end. Finally it clicks through and checks both the screen and the stored
 * data.
 */
package com.cyvabex.ui.favorites

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cyvabex.TestEnv
import com.cyvabex.data.Repos
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.ui.history.HistoryScreen
import com.cyvabex.ui.history.HistoryViewModel
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.theme.TvMaterialTheme
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Menu screens on the real view models of the app's graph: panel stand-in, device "tv-1" logged in as demo, catalogue synced. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp")
abstract class MenuScreenTest {
    val panel = TestEnv.panel()
    val r = run {
        TestEnv.remoteConfig(panel)
        TestEnv.deviceId("tv-1")
        Repos().apply {
            runBlocking { config.fetchAndActivate() }
            session.saveCredentials(panel.url(), "demo", "demo")
            runBlocking { content.syncAllContent().collect() }
        }
    }
    /**
     * The rule launches the activity itself, so vm() can take its Hilt component from
     * rule.activity.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @After fun stop() {
        panel.stop()
        r.db.close()
    }

    /**
     * The reified T lets the provider look up T::class.java; the activity's store caches the
     * instance, so repeated calls return the same view model.
     */
    inline fun <reified T : ViewModel> vm(): T {
        val a = rule.activity
        val c = ActivityComponentManager(a).generatedComponent() as HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
        return ViewModelProvider(a, HiltViewModelFactory(c.viewModelKeys, a.defaultViewModelProviderFactory, c.viewModelComponentBuilder))[T::class.java]
    }

    /**
     * Wraps the content in TvMaterialTheme; the rule allows one setContent per test.
     */
    fun show(content: @Composable () -> Unit) = rule.setContent { TvMaterialTheme(content) }

    fun favIds(type: String) = runBlocking { r.content.getFavoritesByTypeOneShot(type).map { it.mediaId } }

    /** Waits for [ok], letting Compose recompose (its effects run only then). */
    fun until(ok: () -> Boolean) = TestEnv.idleUntil { rule.waitForIdle(); ok() }

    fun shown(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertIsDisplayed() }
}

class FavoritesHistoryScreenTest : MenuScreenTest() {
    /**
     * The device's watch-progress collection, which the history test seeds and checks.
     */
    private val progress = r.firestore.collection("users_by_device").document("tv-1").collection("watch_progress")

    @Test fun favouritesOfEachTypeAreListedAndRemoveTakesOneAway() {
        // The stored title is just the id; the screen is still expected to show catalogue titles.
        runBlocking { listOf("1001" to "movie", "501" to "series", "101" to "live").forEach { r.content.toggleFavorite(it.first, it.first, it.second) } }
        var clicked: HomeContentItem? = null
        val vm = vm<FavoritesViewModel>()
        show { FavoritesScreen({ clicked = it }, vm) }
        TestEnv.idleUntil { !vm.isLoading.value }
        shown("Películas", "El Último Guardián", "Series", "La Casa del Río", "Canales en Vivo", "Noticias 24 Horas")
        rule.onNodeWithText("La Casa del Río").performClick()
        // The click hands back a HomeContentItem whose type and id identify the series.
        assertEquals("series:501", clicked?.run { "$type:$id" })

        // Always clicks the first remove button: after each removal the next section's item
        // becomes the first, going movie, then series, then live.
        listOf("movie", "series", "live").forEach { type ->
            rule.onAllNodesWithContentDescription("Quitar Favorito")[0].performClick()
            TestEnv.idleUntil { favIds(type).isEmpty() }
            if (type == "movie") {
                rule.onNodeWithText("El Último Guardián").assertDoesNotExist()
                shown("La Casa del Río", "Noticias 24 Horas")
            }
        }
        // The empty state appears once all three favourites are gone.
        shown("Aún no tienes favoritos")
    }

    @Test fun historyListsWatchProgressHandsBackTheClickedOneAndDeletes() {
        runBlocking {
            r.content.toggleFavorite("1001", "El Último Guardián", "movie")
            listOf(
                WatchProgress("movie_1001", "MOVIE", "El Último Guardián", position = 3000, duration = 6000, lastWatched = 3),
                WatchProgress("series_501", "SERIES", "La Casa del Río", episodeId = "50102", episodeNumber = 2, seasonNumber = 1,
                    episodeTitle = "El sótano", position = 600, duration = 2400, lastWatched = 2),
                WatchProgress("live_101", "LIVE", "Noticias 24 Horas", lastWatched = 1)
            ).forEach { progress.document(it.contentId).set(it).await() }
        }
        var clicked: WatchProgress? = null
        val vm = vm<HistoryViewModel>()
        show { HistoryScreen({ clicked = it }, vm) }
        TestEnv.idleUntil { !vm.isLoading.value }
        shown("Seguir Viendo Películas", "El Último Guardián", "★ 7.5", "Seguir Viendo Series", "T1:E2 El sótano", "★ 8.1",
            "Canales Vistos Recientemente", "Noticias 24 Horas")
        // 3000 / 6000 gives a progress of 0.5 in the range 0 to 1.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.5f, 0f..1f))).assertIsDisplayed()
        // Only the movie is a favourite, so exactly one favourite marker is shown.
        rule.onAllNodesWithContentDescription("Favorito").assertCountEquals(1)

        rule.onNodeWithText("T1:E2 El sótano").performClick()
        // A series entry hands back its WatchProgress, which carries the episode id to resume.
        assertEquals("series_501" to "50102", clicked?.run { contentId to episodeId })
        rule.onNodeWithText("Noticias 24 Horas").performClick()
        assertEquals("live_101", clicked?.contentId)

        // Index 2 is the third delete button, the live channel's, following the section order
        // movies, series, channels.
        rule.onAllNodesWithContentDescription("Eliminar del historial")[2].performClick()
        // get() is called again on each poll until its Task has a result showing the document is
        // gone.
        TestEnv.idleUntil { progress.document("live_101").get().result?.exists() == false }
        // With no live entries left, the whole section heading disappears.
        rule.onNodeWithText("Canales Vistos Recientemente").assertDoesNotExist()
    }
}
