package com.cyvabex.ui.home

import com.cyvabex.data.model.HistoryItem
import kotlinx.coroutines.flow.FlowCollector

// Builds the content rows for the selected category from the latest combined values:
// category id, favourite ids, history items, loading status and category readiness.
internal class HomeViewModelCombineTransform(private val model: HomeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<List<ContentRow>>, os: Array<Any?>) {
        // Slot order must match the flows given to the combined flow: category, favourites,
        // history, status, readiness.
        val currentCategoryId = os[0] as String
        @Suppress("UNCHECKED_CAST")
        val favs = os[1] as Triple<Set<String>, Set<String>, Set<String>>
        @Suppress("UNCHECKED_CAST")
        val history = os[2] as Triple<List<HistoryItem>, List<HistoryItem>, List<HistoryItem>>
        val loadingStatus = os[3] as LoadingStatus?
        val isCategoriesReady = os[4] as Boolean
        val (favMovieIds, favSeriesIds, favLiveIds) = favs
        val (recentMovies, recentSeries, recentEpisodes) = history
        // "more" reuses the last chosen content menu, so its rows are built for that menu.
        val effectiveCategoryId = if (currentCategoryId == "more") model._lastContentMenu.value else currentCategoryId
        val rows = when {
            // Any non-null loading status yields no rows, whatever the category. It is checked
            // before the category branches.
            loadingStatus != null -> emptyList()
            effectiveCategoryId == "favorites" -> model.buildFavoriteContentRows(favMovieIds, favSeriesIds, favLiveIds)
            effectiveCategoryId == "history" -> model.buildHistoryContentRows(recentMovies, recentSeries, recentEpisodes, favMovieIds, favSeriesIds, favLiveIds)
            else -> model.buildApiContentRows(effectiveCategoryId, favMovieIds, favSeriesIds, favLiveIds, isCategoriesReady)
        }
        collector.emit(rows)
    }
}
