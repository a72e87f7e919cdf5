/*
 * Composes SearchScreen, SportsAgendaScreen and SettingsScreen with view models from the inherited
 * vm helper, and stores the item each screen passes to its click callback in clicked. chip clicks
 * the clickable node carrying a label and then waits for a view-model condition, because filtering
 * is asynchronous. settings optionally logs in through auth, builds the view model, shows the
 * screen and waits until category preferences load. Search tests the three-letter minimum, type
 * chips and adult channels hidden until parental unlock. Agenda tests live and later events, and
 * the settings tests cover account info, PIN unlock, category hiding, forced update, the trial
 * countdown and logout.
 */
package com.cyvabex.ui.search

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.cyvabex.TestEnv
import com.cyvabex.ui.agenda.SportsAgendaScreen
import com.cyvabex.ui.agenda.SportsAgendaViewModel
import com.cyvabex.ui.favorites.MenuScreenTest
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.settings.SettingsScreen
import com.cyvabex.ui.settings.SettingsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SearchAgendaSettingsScreenTest : MenuScreenTest() {
    private var clicked: HomeContentItem? = null
    /**
     * Formats the clicked item as type:id for compact assertions; it is null until a click
     * happens.
     */
    private val clickedKey get() = clicked?.run { "$type:$id" }

    private fun chip(label: String, ok: () -> Boolean) {
        // Matching both the text and a click action picks the chip rather than another node with
        // the same text.
        rule.onNode(hasText(label) and hasClickAction()).performClick()
        TestEnv.idleUntil(ok)
    }

    @Test fun searchNeedsThreeLettersFiltersByTypeAndHidesAdultUntilUnlocked() {
        val vm = vm<SearchViewModel>()
        show { SearchScreen({ clicked = it }, vm) }
        shown("Buscar películas, series o canales")
        rule.onNode(hasSetTextAction()).performTextInput("Ma")
        // Two letters show only the hint, with no results.
        shown("Escribe al menos 3 letras para buscar")
        rule.onNodeWithText("Madrid", substring = true).assertDoesNotExist()

        // Three letters start the search. The wait needs both channels and movies to be present.
        rule.onNode(hasSetTextAction()).performTextReplacement("Mad")
        TestEnv.idleUntil { vm.filteredChannels.isNotEmpty() && vm.filteredMovies.isNotEmpty() }
        shown("Canales en Vivo", "Persecución en Madrid")
        // The default filter shows channels next to movies. The Real Madrid channel disappears
        // once the Películas chip is selected.
        rule.onNodeWithText("Real Madrid", substring = true).assertIsDisplayed()
        chip("Películas") { vm.filteredMovies.isNotEmpty() }
        rule.onNodeWithText("Real Madrid", substring = true).assertDoesNotExist()
        rule.onNodeWithText("Persecución en Madrid").performClick()
        assertEquals("movie:1002", clickedKey)

        rule.onNode(hasSetTextAction()).performTextReplacement("Canal")
        // Películas is still selected, so Canal finds nothing until the En Vivo chip is chosen.
        shown("No se encontraron resultados")
        chip("En Vivo") { vm.filteredChannels.isNotEmpty() }
        shown("Canal Internacional")
        rule.onNodeWithText("Canal Adulto").assertDoesNotExist()
        r.parental.setMasterUnlocked(true)
        chip("Todo") { vm.filteredChannels.size == 2 }
        rule.onNodeWithText("Canal Adulto").performClick()
        assertEquals("live:401", clickedKey)
    }

    @Test fun agendaShowsTheLiveEventAndALaterOneAndHandsBackItsItem() {
        val vm = vm<SportsAgendaViewModel>()
        show { SportsAgendaScreen({ clicked = it }, vm) }
        TestEnv.idleUntil { !vm.isLoading.value }
        shown("En Vivo Ahora", "Programación de Hoy")
        // The event text appears in two nodes. The first node is clicked and hands back live
        // stream 201.
        rule.onAllNodesWithText("Fútbol: Real Madrid vs Barcelona").assertCountEquals(2)[0].performClick()
        assertEquals("live:201", clickedKey)
        // The later event is found by its title together with the Próximamente badge, and its item
        // carries category 2.
        rule.onNode(hasText("Baloncesto: Lakers vs Celtics") and hasText("Próximamente")).performClick()
        assertEquals(listOf("live", "202", "2"), clicked?.run { listOf(type, id, categoryId) })
    }

    private fun settings(onLogout: () -> Unit = {}, onForceUpdate: () -> Unit = {}, login: Boolean = true): SettingsViewModel {
        // Passing login false skips this, so a trial session can come from remote config instead.
        if (login) runBlocking { r.auth.loginWithXtream(panel.url(), "demo", "demo") }
        return vm<SettingsViewModel>().also { vm ->
            show { SettingsScreen(onLogout, onForceUpdate, vm) }
            // Waiting for categories keeps the assertions from racing the load.
            TestEnv.idleUntil { vm.categoryPreferences.value.isNotEmpty() }
        }
    }

    /**
     * Scrolls first because the settings content can extend beyond the visible area.
     */
    private fun see(text: String) = rule.onNodeWithText(text).performScrollTo().assertIsDisplayed()

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun enterPin(pin: String) {
        rule.onNode(hasSetTextAction() and hasText("PIN")).performScrollTo().performTextInput(pin)
        click("Desbloquear")
    }

    @Test fun settingsShowTheAccountUnlockAdultOnlyWithTheRightPinAndHideCategories() {
        var forced = false
        val vm = settings(onForceUpdate = { forced = true })
        listOf("Usuario: demo", "Estado: Active", "Conexiones: 0 / 3", "Noticias").forEach(::see)
        rule.onNodeWithText("XXX Adultos").assertDoesNotExist()
        // A wrong PIN shows an error and keeps adult categories hidden; the right PIN reveals
        // them.
        enterPin("1111")
        see("PIN incorrecto")
        rule.onNodeWithText("XXX Adultos").assertDoesNotExist()
        enterPin("0000")
        see("XXX Adultos")

        click("Noticias")
        // Clicking a category hides it. It is stored as id 1 in catPrefs, and getCategories then
        // leaves it out.
        TestEnv.idleUntil { "1" in r.catPrefs.getHiddenCategoryIds() }
        assertFalse("Noticias" in runBlocking { r.content.getCategories("live") }.map { it.categoryName })

        click("Actualizar contenido ahora")
        // Waits for the callback to fire and for updateRequested to return to false.
        until { forced && !vm.updateRequested.value }
    }

    @Test fun trialAccountShowsTheCountdown() {
        // Remote config is reseeded and fetched again before the settings view model is built,
        // with no login.
        TestEnv.remoteConfig(panel, "demo_user" to "demo", "trial_status" to 1)
        r.remoteConfig.fetch(0)
        r.remoteConfig.activate()
        val vm = settings(login = false)
        // Waits for the countdown text, then checks that the screen shows the trial user and the
        // same countdown.
        until { vm.trialTimeRemaining.value?.startsWith("en 03:5") == true }
        see("Usuario: Prueba")
        rule.onNodeWithText("La prueba termina en 03:5", substring = true).performScrollTo().assertIsDisplayed()
    }

    @Test fun logoutClearsTheSessionAndCallsBack() {
        var loggedOut = false
        settings(onLogout = { loggedOut = true })
        click("Cerrar sesión")
        // The callback fires, and the session no longer holds credentials.
        until { loggedOut }
        assertFalse(r.session.hasCredentials())
    }
}
