/*
 * Drives DetailsScreen and SeriesDetailsScreen in Compose, on view models from the app's Hilt
 * graph. The property initialiser sets up the panel and remote config, fixes device "tv-1", saves
 * the demo login and syncs the catalogue before any test body runs. vm() builds a
 * ComponentActivity whose intent extras become the view model's saved state. movie() and series()
 * then set the screen on that activity and wait for loading. The screen callbacks record the play
 * arguments and back presses for the assertions. stop() waits for Compose to go idle before
 * tearing down the activity, the panel and the database.
 */
package com.cyvabex.ui.details

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cyvabex.TestEnv
import com.cyvabex.data.Repos
import com.cyvabex.ui.theme.TvMaterialTheme
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Both details screens on the real view models of the app's graph, the panel stand-in and device "tv-1" logged in as demo. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class DetailsScreenTest {
    private val panel = TestEnv.panel()
    /**
     * Built eagerly for each test instance; runBlocking makes the config fetch and the whole sync
     * finish before the rule or any activity exists.
     */
    private val r = run {
        TestEnv.remoteConfig(panel)
        TestEnv.deviceId("tv-1")
        Repos().apply {
            runBlocking { config.fetchAndActivate() }
            session.saveCredentials(panel.url(), "demo", "demo")
            runBlocking { content.syncAllContent().collect() }
        }
    }
    /**
     * An empty rule, because each test supplies its own activity through vm().
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Kept so stop() can pause, stop and destroy it; it stays null if a test never built one.
     */
    private var activity: ActivityController<ComponentActivity>? = null
    /**
     * The last id and title passed to a play callback.
     */
    private var called: Pair<String, String>? = null
    private var back = false

    @After fun stop() {
        rule.waitForIdle() // a click left in flight would stall the next test's frames
        // The null-safe chain skips teardown when no activity was built.
        activity?.pause()?.stop()?.destroy()
        panel.stop()
        r.db.close()
    }

    private inline fun <reified T : ViewModel> vm(arg: Pair<String, Any>): T {
        // setup() drives the activity to the resumed state; the single extra is the key the view
        // model reads from SavedStateHandle.
        val a = Robolectric.buildActivity(ComponentActivity::class.java, Intent().putExtras(bundleOf(arg))).setup().also { activity = it }.get()
        val c = ActivityComponentManager(a).generatedComponent() as HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
        // The activity's ViewModelStore caches the instance, so the screen and the test share it.
        return ViewModelProvider(a, HiltViewModelFactory(c.viewModelKeys, a.defaultViewModelProviderFactory, c.viewModelComponentBuilder))[T::class.java]
    }

    private fun movie(): DetailsViewModel = vm<DetailsViewModel>("vodId" to "1001").also { vm ->
        activity!!.get().setContent { TvMaterialTheme { DetailsScreen({ id, title -> called = id to title }, { back = true }, vm) } }
        // Waits for loading to end and for recommendations to arrive, so tests can find and click
        // a recommendation.
        until { !vm.isLoading.value && vm.recommendations.value.isNotEmpty() }
    }

    private fun series(id: Int): SeriesDetailsViewModel = vm<SeriesDetailsViewModel>("seriesId" to id).also { vm ->
        activity!!.get().setContent { TvMaterialTheme { SeriesDetailsScreen({ ep, title -> called = ep to title }, { back = true }, vm) } }
        until { vm.uiState.value != SeriesDetailsUiState.Loading }
    }

    /**
     * Each poll first lets Compose go idle, so effects and recompositions run before ok is
     * checked.
     */
    private fun until(ok: () -> Boolean) = TestEnv.idleUntil { rule.waitForIdle(); ok() }

    /**
     * Reads favourites straight from the repository, independent of what the screen shows.
     */
    private fun favIds(type: String) = runBlocking { r.content.getFavoritesByTypeOneShot(type).map { it.mediaId } }

    @Test fun movieShowsFactsAndRecommendationsAndPlayCallsBackWithIdAndTitle() {
        movie()
        listOf("El Último Guardián", "Director: Marta Ruiz", "Reparto: Ana Torres, Luis Vega", "Género: Acción", "Valoración: 7.5",
            "Un guardia retirado protege a un testigo.", "Persecución en Madrid").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNodeWithText("Reproducir").performClick()
        // The play callback gets the stream id as a string, together with the title.
        assertEquals("1001" to "El Último Guardián", called)
    }

    @Test fun favouriteTogglesTheFirestoreDocument() {
        movie()
        // The same label toggles both ways: the first click stores 1001 as a movie favourite, and
        // the second removes it.
        rule.onNodeWithText("Marcar como favorito").performClick()
        until { favIds("movie") == listOf("1001") }
        rule.onNodeWithText("Marcar como favorito").performClick()
        until { favIds("movie").isEmpty() }
    }

    @Test fun recommendationLoadsInPlace() {
        val vm = movie()
        rule.onNodeWithText("Persecución en Madrid").performClick()
        // A recommendation reloads the same view model with 1002 instead of navigating away, and
        // 1001's title then shows among its recommendations.
        until { !vm.isLoading.value && vm.details.value?.streamId == 1002 }
        rule.onNodeWithText("Director: Jorge Sanz").assertIsDisplayed()
        rule.onNodeWithText("El Último Guardián").assertIsDisplayed()
    }

    @Test fun seriesShowsSeasonsSwitchesEpisodesAndPlaysOne() {
        series(501)
        rule.onNodeWithText("Temporada 2").assertIsDisplayed()
        rule.onNodeWithText("1. La herencia").assertIsDisplayed()
        rule.onNodeWithText("Temporada 2").performClick()
        // Switching seasons removes season 1's episodes from the tree.
        rule.onNodeWithText("1. La herencia").assertDoesNotExist()
        rule.onNodeWithText("2. La verdad").performClick()
        // The episode callback gets the episode id 50202 and the episode title.
        assertEquals("50202" to "La verdad", called)
        // The play button still targets season 1, episode 1 after browsing season 2.
        rule.onNodeWithText("Ver T1:E1").performClick()
        assertEquals("50101" to "La herencia", called)
    }

    @Test fun unknownSeriesShowsTheErrorWithBack() {
        // The panel has no series 999, so the error state with its back button is expected.
        series(999)
        rule.onNodeWithText("Failed to load series details.").assertIsDisplayed()
        rule.onNodeWithContentDescription("Regresar").performClick()
        assertEquals(true, back)
    }
}
