/*
 * Searches repository content by case-insensitive name match and exposes the results as Compose
 * snapshot lists for movies, series and channels. onSearch cancels any running search and clears
 * all three lists. For queries of three or more characters, it then launches a coroutine that
 * fills only the lists the selected filter allows. When the parental master unlock is off, items
 * whose category is flagged as adult are left out. updateFilter stores the new filter and reruns
 * the current query, so searchQuery and selectedFilter together decide what the lists hold.
 */
package com.cyvabex.ui.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.security.ParentalControlManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val repository: ContentRepository,
    private val parentalControlManager: ParentalControlManager
) : ViewModel() {

    var searchQuery: MutableState<String> = mutableStateOf("")
    var selectedFilter: MutableState<SearchFilter> = mutableStateOf(SearchFilter.ALL)

    var filteredMovies: SnapshotStateList<VodItem> = mutableStateListOf<VodItem>()
    var filteredSeries: SnapshotStateList<SeriesItem> = mutableStateListOf<SeriesItem>()
    var filteredChannels: SnapshotStateList<LiveStream> = mutableStateListOf<LiveStream>()

    private var searchJob: Job? = null

    fun onSearch(query: String) {
        searchQuery.value = query
        searchJob?.cancel()
        clearResults()
        
        // The length check uses the untrimmed query, so "  a" passes and then searches for "a".
        // One- or two-character queries, and empty ones, leave the lists empty.
        if (query.length < 3) return
        
        // The previous search is cancelled, so it cannot append to the lists after this one cleared them.
        searchJob = viewModelScope.launch {
            val lowerQuery = query.lowercase().trim()
            // The unlock state is read once when the search starts, so a change during a running
            // search only applies to the next call.
            val isMasterUnlocked = parentalControlManager.isMasterUnlocked()
            
            if (isMasterUnlocked) {
                if (selectedFilter.value == SearchFilter.ALL || selectedFilter.value == SearchFilter.MOVIES) {
                    filteredMovies.addAll(repository.getAllVodItems().filter { it.name.lowercase().contains(lowerQuery) })
                }
                if (selectedFilter.value == SearchFilter.ALL || selectedFilter.value == SearchFilter.SERIES) {
                    filteredSeries.addAll(repository.getAllSeriesItems().filter { it.name.lowercase().contains(lowerQuery) })
                }
                if (selectedFilter.value == SearchFilter.ALL || selectedFilter.value == SearchFilter.LIVE) {
                    filteredChannels.addAll(repository.getAllLiveStreams().filter { it.name.lowercase().contains(lowerQuery) })
                }
            } else {
                // Categories are fetched only on the locked path, where they are needed to build
                // the set of excluded category ids.
                val vodCats = repository.getAllCategoriesForType("movie")
                val serCats = repository.getAllCategoriesForType("series")
                val liveCats = repository.getAllCategoriesForType("live")
                
                // Category ids flagged as adult content are excluded from results
                val blacklist = (vodCats + serCats + liveCats).filter { parentalControlManager.isAdultContent(it) }.map { it.categoryId }.toSet()
                
                if (selectedFilter.value == SearchFilter.ALL || selectedFilter.value == SearchFilter.MOVIES) {
                    filteredMovies.addAll(repository.getAllVodItems().filter { it.name.lowercase().contains(lowerQuery) && it.categoryId !in blacklist })
                }
                if (selectedFilter.value == SearchFilter.ALL || selectedFilter.value == SearchFilter.SERIES) {
                    filteredSeries.addAll(repository.getAllSeriesItems().filter { it.name.lowercase().contains(lowerQuery) && it.categoryId !in blacklist })
                }
                if (selectedFilter.value == SearchFilter.ALL || selectedFilter.value == SearchFilter.LIVE) {
                    filteredChannels.addAll(repository.getAllLiveStreams().filter { it.name.lowercase().contains(lowerQuery) && it.categoryId !in blacklist })
                }
            }
        }
    }

    fun updateFilter(filter: SearchFilter) {
        selectedFilter.value = filter
        // An empty query skips the rerun. A one- or two-character query still reruns, which only
        // clears the lists.
        if (searchQuery.value.isNotEmpty()) onSearch(searchQuery.value)
    }

    /**
     * Runs before every search so the lists never mix results from an old query with a new one.
     */
    private fun clearResults() {
        filteredMovies.clear()
        filteredSeries.clear()
        filteredChannels.clear()
    }

    enum class SearchFilter { ALL, LIVE, MOVIES, SERIES }
}
