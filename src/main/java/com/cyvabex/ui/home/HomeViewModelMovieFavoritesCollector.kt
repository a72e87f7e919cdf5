/*
 * Flow collector that replaces the model's movie favorites state with the set of media IDs from
 * each emitted list.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.FavoriteItem
import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelMovieFavoritesCollector(private val model: HomeViewModel) : FlowCollector<List<FavoriteItem>> {
    override suspend fun emit( favorites: List<FavoriteItem>) {
        model._movieFavorites.value = favorites.map { it.mediaId }.toSet()
    }

}
