/*
 * Checks that HistoryViewModel splits watch progress by content type, adds a rating and a
 * favourite flag to movie and series entries, and deletes an entry from Firestore.
 */
package com.cyvabex.ui.history

import com.cyvabex.data.model.WatchProgress
import com.cyvabex.data.repository.DeviceIdProvider
import com.cyvabex.ui.details.VmTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class HistoryViewModelTest : VmTest() {
    @Test fun fetchSplitsAndEnrichesThenDeletes() {
        save(WatchProgress("movie_1001", "MOVIE", "El Último Guardián", lastWatched = 3))
        save(WatchProgress("series_501", "SERIES", "La Casa del Río", episodeId = "50102", lastWatched = 2))
        save(WatchProgress("live_101", "LIVE", "Noticias 24 Horas", lastWatched = 1))
        fav("1001", "movie")
        val vm = HistoryViewModel_Factory.newInstance(DeviceIdProvider(r.app), r.content)
        vm.fetchHistory()
        until { !vm.isLoading.value }
        val movie = vm.moviesHistory.value.single()
        // The rating 7.5 comes from the catalogue, and isFavorite from the fav call above.
        assertEquals(listOf("movie_1001", "7.5", true), listOf(movie.watchProgress.contentId, movie.rating, movie.isFavorite))
        val series = vm.seriesHistory.value.single()
        // The series is not a favourite; its episode id is carried over from the saved progress.
        assertEquals(listOf("50102", "8.1", false), listOf(series.watchProgress.episodeId, series.rating, series.isFavorite))
        assertEquals(listOf("live_101"), vm.liveHistory.value.map { it.contentId })

        vm.deleteHistoryItem("live_101")
        until { vm.liveHistory.value.isEmpty() }
        // Confirms that the Firestore document is gone, not just the list entry.
        assertFalse(progressDoc("live_101").get().result!!.exists())
    }
}
