package com.cyvabex.ui.home

import com.cyvabex.data.model.HistoryItem
import kotlinx.coroutines.flow.FlowCollector

// Builds the content rows for the selected menu from the latest combined values:
// selected menu, favourite ids, history items, loading status and sort-by-recent setting.
internal class HomeViewModelCombineTransform(private val model: HomeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<List<ContentRow>>, values: Array<Any?>) {
        // Slot order must match the flows given to the combined flow: menu, favourites,
        // history, status, sort-by-recent.
        val selectedMenu = values[0] as String
        @Suppress("UNCHECKED_CAST")
        val favs = values[1] as Triple<Set<String>, Set<String>, Set<String>>
        @Suppress("UNCHECKED_CAST")
        val history = values[2] as Triple<List<HistoryItem>, List<HistoryItem>, List<HistoryItem>>
        val loadingStatus = values[3] as LoadingStatus?
        val sortByRecent = values[4] as Boolean
        val (favMovieIds, favSeriesIds, favLiveIds) = favs
        val (movieHistory, seriesHistory, liveHistory) = history
        // "more" reuses the last chosen content menu, so its rows are built for that menu.
        val effectiveMenu = if (selectedMenu == "more") model._lastContentMenu.value else selectedMenu
        val rows = when {
            // Any non-null loading status yields no rows, whatever the category. It is checked
            // before the category branches.
            loadingStatus != null -> emptyList()
            effectiveMenu == "favorites" -> model.buildFavoriteContentRows(favMovieIds, favSeriesIds, favLiveIds)
            effectiveMenu == "history" -> model.buildHistoryContentRows(movieHistory, seriesHistory, liveHistory, favMovieIds, favSeriesIds, favLiveIds)
            else -> model.buildApiContentRows(effectiveMenu, favMovieIds, favSeriesIds, favLiveIds, sortByRecent)
        }
        collector.emit(rows)
    }
}
