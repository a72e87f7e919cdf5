/*
 * Checks search over the view model's movie, series and channel result lists. Each call sets the
 * filter, runs the query, waits a fixed number of checks, then reads movie names, series names and
 * sorted channel stream ids.
 */
package com.cyvabex.ui.search

import com.cyvabex.ui.details.VmTest
import com.cyvabex.ui.search.SearchViewModel.SearchFilter
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchViewModelTest : VmTest() {
    private val vm by lazy { SearchViewModel_Factory.newInstance(r.content, r.parental) }
    private val none = emptyList<String>()

    private fun search(query: String, filter: SearchFilter = SearchFilter.ALL): List<List<String>> {
        vm.selectedFilter.value = filter
        vm.onSearch(query)
        var steps = 0
        // The condition first holds on its 51st evaluation, when steps reads 50 before the
        // increment; it tests no view-model state.
        until { steps++ == 50 }
        // Channel ids are sorted so the check ignores their order; movie and series names keep the
        // view model's order.
        return listOf(vm.filteredMovies.map { it.name }, vm.filteredSeries.map { it.name }, vm.filteredChannels.map { it.streamId.toString() }.sorted())
    }

    @Test fun searchesPerFilterWithoutStaleResultsAndHidesAdultUntilUnlocked() {
        assertEquals(listOf(listOf("Persecución en Madrid"), none, listOf("201")), search("madrid"))
        assertEquals(listOf(listOf("Persecución en Madrid"), none, none), search("madrid", SearchFilter.MOVIES))
        assertEquals(listOf(none, listOf("La Casa del Río"), none), search("casa", SearchFilter.SERIES))
        assertEquals(listOf(none, none, none), search("ca"))
        // This search is left unchecked, so the next call must show only the canal results and
        // none of madrid's.
        vm.onSearch("madrid")
        assertEquals(listOf(none, none, listOf("102")), search("canal", SearchFilter.LIVE))

        r.parental.setMasterUnlocked(true)
        assertEquals(listOf(none, none, listOf("102", "401")), search("canal", SearchFilter.LIVE))
    }
}
