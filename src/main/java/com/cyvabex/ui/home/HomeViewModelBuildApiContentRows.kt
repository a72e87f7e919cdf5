/*
 * Builds the home screen rows for one menu type: an optional live favorites row first, then one
 * row per repository category, filled by concurrent fetches of that category's streams, movies or
 * series. Items are deduplicated by ID, marked against the matching favorites set and dropped if
 * they have no image, and empty rows are removed. A failed fetch cancels the other fetches and
 * propagates out of coroutineScope.
 */
package com.cyvabex.ui.home

import android.util.Log
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Any menuType other than "live", "movie" or "series" yields only empty rows, which are all
 * removed.
 */
suspend fun HomeViewModel.buildApiContentRows(
    menuType: String, 
    liveFavs: Set<String>, 
    movieFavs: Set<String>, 
    seriesFavs: Set<String>, 
    sortByRecent: Boolean
): List<ContentRow> = coroutineScope {
    val rows = mutableListOf<ContentRow>()
    
    if (menuType == "live") {
        // Added before the category rows so it appears at the top, but it still goes through the
        // final empty-row filter.
        buildLiveFavoritesRow(liveFavs)?.let { rows.add(it) }
    }

    // Favorite IDs are held as strings, so the numeric item IDs are converted with toString before
    // each lookup.
    val favIds = when (menuType) {
        "live" -> liveFavs
        "movie" -> movieFavs
        "series" -> seriesFavs
        else -> emptySet()
    }

    Log.d("HomeViewModel", "buildApiContentRows for type: $menuType")
    val categories = contentRepository.getCategories(menuType)
    
    // Categories are loaded in parallel, four at a time
    val apiRows = categories.chunked(4).flatMap { chunk ->
        chunk.map { category ->
            async {
                val items = when (menuType) {
                    "live" -> {
                        val streams = contentRepository.getLiveStreams(category.categoryId)
                        // Live streams keep the repository's order, and only the first occurrence
                        // of each streamId survives.
                        streams.distinctBy { it.streamId }.map {
                            HomeContentItem(
                                id = it.streamId.toString(),
                                title = it.name,
                                imageUrl = it.streamIcon,
                                type = "live",
                                isFavorite = it.streamId.toString() in favIds,
                                categoryId = category.categoryId
                            )
                        }
                    }
                    "movie" -> {
                        val movies = contentRepository.getVodItems(category.categoryId)
                        // Recent order sorts by added descending, with streamId descending
                        // breaking ties; otherwise items sort by name. distinctBy keeps the first
                        // copy, so the most recently added duplicate wins.
                        val sortedMovies = if (sortByRecent) movies.sortedWith(compareByDescending<VodItem> { it.added }.thenByDescending { it.streamId }) else movies.sortedBy { it.name }
                        sortedMovies.distinctBy { it.streamId }.map {
                            // An empty cover is not replaced by streamIcon, since ?: tests only
                            // for null, so the image filter then drops the item.
                            HomeContentItem(
                                id = it.streamId.toString(),
                                title = it.name,
                                imageUrl = it.cover ?: it.streamIcon,
                                type = "movie",
                                rating = it.rating,
                                isFavorite = it.streamId.toString() in favIds,
                                categoryId = category.categoryId
                            )
                        }
                    }
                    "series" -> {
                        val series = contentRepository.getSeriesItems(category.categoryId)
                        // Uses the same ordering as movies, keyed on lastModified and seriesId.
                        val sortedSeries = if (sortByRecent) series.sortedWith(compareByDescending<SeriesItem> { it.lastModified }.thenByDescending { it.seriesId }) else series.sortedBy { it.name }
                        sortedSeries.distinctBy { it.seriesId }.map {
                            HomeContentItem(
                                id = it.seriesId.toString(),
                                title = it.name,
                                imageUrl = it.cover,
                                type = "series",
                                rating = it.rating,
                                isFavorite = it.seriesId.toString() in favIds,
                                categoryId = category.categoryId
                            )
                        }
                    }
                    else -> emptyList()
                }
                
                // awaitAll returns results in launch order, so rows follow the repository's
                // category order even though the fetches overlap.
                ContentRow(
                    title = category.categoryName.toTitleCase(),
                    items = items.filter { !it.imageUrl.isNullOrBlank() }
                )
            }
        }.awaitAll()
    }
    
    rows.addAll(apiRows)
    rows.filter { it.items.isNotEmpty() }
}
