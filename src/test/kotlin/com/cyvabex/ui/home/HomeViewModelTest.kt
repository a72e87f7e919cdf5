/*
 * Builds a HomeViewModel against the test panel and remote config, then checks rows for each menu,
 * favourite marks, focused-item details, the exclusive-event row, history, and the demo-trial
 * logout. Each test first calls start, which seeds remote config and the device id, creates a
 * fresh Repos, activates config and runs a setup block before it constructs the view model and
 * registers it in a ViewModelStore. rows selects a menu and waits until loading has cleared and
 * the first row holds items of that menu's type. stop then clears the store, stops the panel and
 * closes the database.
 */
package com.cyvabex.ui.home

import android.app.Application
import androidx.lifecycle.ViewModelStore
import com.cyvabex.TestEnv
import com.cyvabex.data.Repos
import com.cyvabex.data.repository.HistoryRepository
import com.cyvabex.di.SmartPlayerFactory
import com.cyvabex.utils.NetworkConnectivityObserver
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeViewModelTest {
    /**
     * Each test instance creates its own panel, and stop shuts it down.
     */
    private val panel = TestEnv.panel()
    /**
     * Keeping the view model in a store lets store.clear() call its onCleared and cancel its
     * viewModelScope before the database is closed.
     */
    private val store = ViewModelStore()
    private lateinit var r: Repos
    private lateinit var vm: HomeViewModel

    /**
     * The before block runs with the Repos as its receiver. A test that passes its own block
     * replaces the default demo login, so that block must log in itself if the test needs a
     * session.
     */
    private fun start(vararg rc: Pair<String, Any>, before: suspend Repos.() -> Unit = { auth.loginWithXtream(panel.url(), "demo", "demo") }) {
        // Seeded first, so the fetchAndActivate call below picks up these values.
        TestEnv.remoteConfig(panel, *rc)
        TestEnv.deviceId("tv-1")
        r = Repos()
        // runBlocking makes config activation and the setup block finish before the view model is
        // constructed.
        runBlocking { r.config.fetchAndActivate(); r.before() }
        // Built through the generated factory with the real repositories. HistoryRepository, the
        // connectivity observer and the player factory are new instances on the same app.
        vm = HomeViewModel_Factory.newInstance(r.app, r.content, HistoryRepository(r.app, r.firestore), r.session, r.api, r.catPrefs,
            r.config, r.auth, NetworkConnectivityObserver(r.app), SmartPlayerFactory(r.app))
        store.put("home", vm)
    }

    /**
     * selectMenu loads asynchronously. The wait also requires that the first row's first item has
     * the requested type, so rows left over from the previous menu are never returned.
     */
    private fun rows(menu: String): List<ContentRow> {
        vm.selectMenu(menu)
        TestEnv.idleUntil { vm.loadingStatus.value == null && vm.contentRows.value.firstOrNull()?.items?.first()?.type == menu }
        return vm.contentRows.value
    }

    /**
     * Pairs each id with its favourite flag, so one assertion covers both.
     */
    private fun ids(row: ContentRow) = row.items.map { it.id to it.isFavorite }

    /**
     * The store is cleared first, so the view model stops before the panel and the database it
     * uses go away.
     */
    @After fun stop() {
        store.clear()
        panel.stop()
        r.db.close()
    }

    @Test fun rowsPerMenuMarkFavouritesAndHideAdultCategories() {
        // This block replaces the default login, so it logs in itself before it marks one live
        // channel and one movie as favourites.
        start {
            auth.loginWithXtream(panel.url(), "demo", "demo")
            content.toggleFavorite("102", "Canal Internacional", "live")
            content.toggleFavorite("1002", "Persecución en Madrid", "movie")
        }
        val live = rows("live")
        // The expected titles include no adult category; that is how the hiding is checked.
        assertEquals(listOf("Noticias", "Eventos Deportivos", "Infantiles"), live.map { it.title })
        // Sorted because item order within a row is not asserted. Only 102 was toggled, so only
        // 102 is true.
        assertEquals(listOf("101" to false, "102" to true, "204" to false), ids(live[0]).sortedBy { it.first })
        assertEquals(false, vm.isInitialLoad.value)
        assertEquals(listOf("Acción", "Comedia"), rows("movie").map { it.title })
        // After the switch to movies, the first row is compared as a set, so item order does not
        // matter.
        assertEquals(setOf("1001" to false, "1002" to true), ids(vm.contentRows.value[0]).toSet())
        assertEquals(setOf("Drama", "Comedia"), rows("series").map { it.title }.toSet())
        // A positive last-update time shows that loading categories recorded a refresh in
        // catPrefs.
        assertEquals(true, r.catPrefs.getLastUpdateTime() > 0)
    }

    @Test fun focusLoadsPanelDetailsAndTogglesTheFavourite() {
        start()
        val comedy = rows("movie").first { it.title == "Comedia" }
        vm.selectCategory("Comedia")
        // Focusing an item fetches its details from the panel. Waiting for year 2022 lets the
        // whole DetailedItemInfo be compared once it has arrived.
        vm.setFocusedItem(comedy.items.first())
        TestEnv.idleUntil { vm.focusedItemDetails.value?.year == "2022" }
        assertEquals(DetailedItemInfo("Un viaje a la costa que sale mal.", null, "2022", "01:30:00", "Comedia", "Carmen Díaz"), vm.focusedItemDetails.value)

        // Toggles item 1003, which was focused above. The change is awaited in contentRows because
        // it arrives asynchronously.
        vm.toggleFavoriteFocusedItem()
        TestEnv.idleUntil { vm.contentRows.value.any { row -> row.items.any { it.id == "1003" && it.isFavorite } } }

        val drama = rows("series").first { it.title == "Drama" }
        vm.selectCategory("Drama")
        vm.setFocusedItem(drama.items.first())
        // For a series the details carry a backdrop URL under the panel's images path; this wait
        // is itself the assertion.
        TestEnv.idleUntil { vm.focusedItemDetails.value?.backdropUrl == "${panel.url()}/images/b501.png" }
    }

    @Test fun exclusiveEventIsTheFirstLiveRow() {
        // exclusivo_url holds a JSON array of events. The event id final shows up in the row with
        // the prefix exclusive_.
        start("exclusivo_url" to """[{"id":"final","title":"Gran Final de Copa","streamUrl":"${panel.url()}/events/final.m3u8"}]""")
        val first = rows("live").first()
        assertEquals("EVENTOS EXCLUSIVOS", first.title)
        assertEquals(listOf("exclusive_final"), first.items.map { it.id })
        // The item in the first live row becomes the focused item without any call to
        // setFocusedItem.
        TestEnv.idleUntil { vm.focusedItem.value?.id == "exclusive_final" }
    }

    /**
     * runBlocking<Unit> gives the test method a Unit return type, which JUnit requires.
     */
    @Test fun historyGivesItsListToACollectorThatStopsAtTheFirst() = runBlocking<Unit> {
        start()
        val history = HistoryRepository(r.app, r.firestore)
        history.addToHistory("1001", "El Último Guardián", "", "movie", null)
        // getHistory returns a flow. first() takes its first emission and stops collecting, and
        // that emission must already contain the entry added above.
        assertEquals(listOf("1001"), history.getHistory("movie").first().map { it.id })
    }

    @Test fun demoTrialCountdownEndsInLogout() {
        // The setup replaces the login: it writes an anonymous trial document for device tv-1
        // whose start is 3,592,000 ms before now, and it stores trial credentials in the session.
        start("trial_status" to 1, "trial_time" to 1, "demo_user" to "prueba", "demo_pass" to "prueba123") {
            firestore.collection("users_by_device").document("tv-1")
                .set(mapOf("isAnonymous" to true, "trialStartedAt" to Date(System.currentTimeMillis() - 3_592_000))).await()
            session.saveCredentials(panel.url(), "prueba", "prueba123")
        }
        // The countdown ends when logoutTrigger becomes true; the labels asserted next are the
        // values left at that moment.
        TestEnv.idleUntil { vm.logoutTrigger.value }
        assertEquals(listOf("Prueba", "00h 00m 00s", "Expirado"), listOf(vm.xtreamUser.value, vm.trialTimeRemaining.value, vm.expirationDate.value))
    }
}
