/*
 * Runs DetailsViewModel and SeriesDetailsViewModel through their generated factories with a
 * hand-made SavedStateHandle, bypassing Hilt. It checks loading, recommendations that leave out
 * the current item, switching content in place, and that favourite toggles reach the repository.
 */
package com.cyvabex.ui.details

import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DetailsViewModelTest : VmTest() {
    @Test fun loadsDetailsAndRecommendationsAndSwitchesInPlace() {
        val vm = DetailsViewModel_Factory.newInstance(r.content, SavedStateHandle(mapOf("vodId" to "1001")))
        until { !vm.isLoading.value }
        assertEquals("Marta Ruiz", vm.details.value?.director)
        assertEquals(listOf(1002), vm.recommendations.value.map { it.streamId })

        // loadNewContent reuses the view model; the previous item 1001 then becomes the only
        // recommendation.
        vm.loadNewContent(1002)
        until { !vm.isLoading.value && vm.details.value?.streamId == 1002 }
        assertEquals(listOf(1001), vm.recommendations.value.map { it.streamId })
        vm.onToggleFavorite()
        until { favIds("movie") == listOf("1002") }
    }

    @Test fun seriesSuccessWithSeasonsAndEpisodesElseError() {
        fun vm(id: Int) = SeriesDetailsViewModel_Factory.newInstance(r.content, SavedStateHandle(mapOf("seriesId" to id)))
        val ok = vm(501)
        // Both view models load concurrently, and one wait covers both.
        val bad = vm(999)
        until { ok.uiState.value != SeriesDetailsUiState.Loading && bad.uiState.value != SeriesDetailsUiState.Loading }
        val episodes = (ok.uiState.value as SeriesDetailsUiState.Success).seriesDetails.episodes!!
        // Episodes are keyed by season number as a string, in season order.
        assertEquals(listOf("1", "2"), episodes.keys.toList())
        assertEquals(listOf("La herencia", "El sótano"), episodes["1"]!!.map { it.title })
        assertTrue(bad.uiState.value is SeriesDetailsUiState.Error)
        ok.onToggleFavorite()
        until { favIds("series") == listOf("501") }
    }
}
