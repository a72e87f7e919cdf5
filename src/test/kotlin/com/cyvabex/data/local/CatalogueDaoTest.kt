/*
 * Checks the Room DAOs on an in-memory database that is new for each test and closed after it. A
 * second insert with an existing key replaces the row, and each deleteStale call keeps only the
 * ids it is given.
 */
package com.cyvabex.data.local

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CatalogueDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()

    @After fun close() = db.close()

    @Test fun categoriesUpsertAndPrunePerType() = runBlocking<Unit> {
        val dao = db.categoryDao()
        dao.insert(listOf(Category("1", "Noticias", "live"), Category("2", "Cine", "live"), Category("1", "Acción", "movie")))
        // Same id and type as Cine, so Deportes replaces it instead of adding a row.
        dao.insert(listOf(Category("2", "Deportes", "live")))
        // Pruning works per type: live id 1 goes, while movie id 1 stays.
        dao.deleteStaleCategories("live", listOf("2"))
        assertEquals(listOf("Deportes"), dao.getCategoriesByTypeSync("live").map { it.categoryName })
        assertEquals(listOf("Acción"), dao.getCategoriesByTypeSync("movie").map { it.categoryName })
    }

    @Test fun streamsPruneWithKeepListAboveBindLimit() = runBlocking<Unit> {
        val dao = db.liveStreamDao()
        // 3000 streams; even ids get category 0 and odd ids get category 1.
        dao.upsertAll((1..3000).map { LiveStream(it, "Canal $it", categoryId = "${it % 2}") })
        // Keeps ids 1 to 2000, which leaves 1000 even ids in category 0.
        dao.deleteStaleStreams((1..2000).toList())
        assertEquals(2000, dao.getAll().size)
        assertEquals(1000, dao.getStreamsByCategorySync("0").size)
        // An empty keep list removes every stream, not none.
        dao.deleteStaleStreams(emptyList())
        assertEquals(0, dao.getAll().size)
    }

    @Test fun vodAndSeriesKeepListsAndPrune() = runBlocking<Unit> {
        val vod = db.vodItemDao()
        vod.upsertAll(listOf(
            VodItem(1, "A", backdropPath = listOf("x.jpg", "y.jpg"), categoryId = "5", categoryIds = listOf(5, 7)),
            VodItem(2, "B", backdropPath = emptyList(), categoryId = "5")
        ))
        // An empty list reads back as empty, not null.
        assertEquals(emptyList<String>(), vod.getItemById(2)!!.backdropPath)
        vod.deleteStaleItems(listOf(1))
        val a = vod.getItemsByCategorySync("5").single()
        assertEquals(listOf("x.jpg", "y.jpg"), a.backdropPath)
        assertEquals(listOf(5, 7), a.categoryIds)

        val series = db.seriesItemDao()
        series.upsertAll(listOf(SeriesItem(10, "S1", categoryId = "3"), SeriesItem(11, "S2", categoryId = "3")))
        series.upsertAll(listOf(SeriesItem(11, "S2b", categoryId = "3")))
        // Only 11 is kept, so S1 goes and the updated S2b remains.
        series.deleteStaleSeries(listOf(11))
        assertEquals(listOf("S2b"), series.getSeriesByCategorySync("3").map { it.name })
    }
}
