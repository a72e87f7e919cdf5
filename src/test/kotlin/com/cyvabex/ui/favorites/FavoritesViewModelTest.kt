/*
 * Checks that FavoritesViewModel, built directly without Hilt, splits stored favourites by type
 * and fills titles and image URLs from the synced catalogue, and that removing one clears it from
 * both the list and the repository.
 */
package com.cyvabex.ui.favorites

import com.cyvabex.ui.details.VmTest
import org.junit.Assert.assertEquals
import org.junit.Test

class FavoritesViewModelTest : VmTest() {
    @Test fun fetchesEachTypeAndRemovesOne() {
        fav("1001", "movie")
        fav("501", "series")
        fav("101", "live")
        val vm = FavoritesViewModel_Factory.newInstance(r.content)
        vm.fetchFavorites()
        until { !vm.isLoading.value }
        val movie = vm.moviesFavorites.value.single()
        // The image URL is built on the panel's URL.
        assertEquals(listOf("1001", "El Último Guardián", "${panel.url()}/images/1001.png"), listOf(movie.id, movie.title, movie.imageUrl))
        assertEquals(listOf("La Casa del Río"), vm.seriesFavorites.value.map { it.title })
        assertEquals(listOf("Noticias 24 Horas"), vm.liveFavorites.value.map { it.title })

        vm.removeFavorite(movie)
        until { vm.moviesFavorites.value.isEmpty() }
        assertEquals(emptyList<String>(), favIds("movie"))
    }
}
