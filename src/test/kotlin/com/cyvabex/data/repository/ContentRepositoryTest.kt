/*
 * Tests ContentRepository over a test panel's catalogue: full sync into Room and the cache,
 * pruning against a smaller catalogue, category filtering, the favourites limit, URL building and
 * the sync worker. Each test gets a new panel and a Repos with favorites_limit 2 and device tv-1.
 * Config is fetched and credentials for this panel are saved, so the repositories see the test
 * values and sync requests reach this panel.
 */
package com.cyvabex.data.repository

import android.app.Application
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cyvabex.TestEnv
import com.cyvabex.data.Repos
import com.cyvabex.data.model.ContentType
import com.cyvabex.data.model.Episode
import com.cyvabex.ui.home.SyncStage
import com.cyvabex.workers.ContentSyncWorker
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentRepositoryTest {
    private val panel = TestEnv.panel()
    private val r = run {
        TestEnv.remoteConfig(panel, "favorites_limit" to 2)
        TestEnv.deviceId("tv-1")
        Repos().apply {
            runBlocking { config.fetchAndActivate() }
            session.saveCredentials(panel.url(), "demo", "demo")
        }
    }

    @After fun stop() {
        panel.stop()
        r.db.close()
    }

    @Test fun syncFillsRoomAndCacheAndPrunesOnSmallerCatalogue() = runBlocking<Unit> {
        // toList runs the sync to its end and keeps every progress report.
        val stages = r.content.syncAllContent().toList()
        // Four stages arrive in a fixed order, each adding a quarter of the progress.
        assertEquals(listOf(SyncStage.LIVE to .25f, SyncStage.MOVIES to .5f, SyncStage.SERIES to .75f, SyncStage.FINISHING to 1f),
            stages.map { it.stage to it.progress })
        // Counts from the full catalogue: 8 categories of all types, 8 live streams, 3 movies and
        // 2 series.
        assertEquals(listOf(8, 8, 3, 2), listOf(r.db.categoryDao().getAll().size, r.db.liveStreamDao().getAll().size,
            r.db.vodItemDao().getAll().size, r.db.seriesItemDao().getAll().size))
        assertEquals(listOf(101, 102, 204), r.content.getChannelsFromDb("1").map { it.streamId }.sorted())
        // The backdrop is returned as a full URL on the panel's address.
        assertEquals(listOf("${panel.url()}/images/b1001.png"), r.content.getMovieInfoWithError(1001, "movie").getOrThrow().backdropPath)
        assertEquals("La Casa del Río", r.content.getMovieInfoWithError(501, "series").getOrThrow().info.name)

        val small = JsonParser.parseString(File("stubs/panel/catalogue.json").readText()).asJsonObject
        // Drops one entry from each list: the fourth live category, the eighth live stream, the
        // third movie and the second series.
        for ((list, index) in listOf("live_categories" to 3, "live_streams" to 7, "vod_streams" to 2, "series" to 1))
            small.getAsJsonArray(list).remove(index)
        val file = File.createTempFile("catalogue", ".json").apply { deleteOnExit() }
        // Writes the current state of small, serves it from a second panel, points the session
        // there, syncs with pruning and then stops that panel.
        suspend fun syncPruningFromSmall() {
            file.writeText(small.toString())
            val smaller = TestEnv.panel(file.toPath())
            r.session.saveCredentials(smaller.url(), "demo", "demo")
            r.content.syncAllContent(performPruning = true).collect()
            smaller.stop()
        }
        syncPruningFromSmall()
        assertEquals(listOf("1", "2", "3"), r.db.categoryDao().getCategoriesByTypeSync("live").map { it.categoryId }.sorted())
        // 7, 2 and 1 are 8, 3 and 2, each less the one entry removed from its list.
        assertEquals(listOf(7, 2, 1), listOf(r.db.liveStreamDao().getAll().size, r.db.vodItemDao().getAll().size, r.db.seriesItemDao().getAll().size))
        // The cache holds the same 7 streams as Room after pruning.
        assertEquals(7, r.content.getLiveStreams().size)

        // One empty list of a pair (a failed request) prunes nothing of its kind.
        for (list in listOf("live_categories", "vod_streams", "series")) small.add(list, JsonArray())
        syncPruningFromSmall()
        // Nothing changed, so the empty lists pruned none of the categories, movies or series
        // stored before.
        assertEquals(listOf("1", "2", "3"), r.db.categoryDao().getCategoriesByTypeSync("live").map { it.categoryId }.sorted())
        assertEquals(listOf(7, 2, 1), listOf(r.db.liveStreamDao().getAll().size, r.db.vodItemDao().getAll().size, r.db.seriesItemDao().getAll().size))

        r.auth.logout()
        // Logout leaves no live streams to return.
        assertTrue(r.content.getAllLiveStreams().isEmpty())
    }

    @Test fun categoriesHideAdultAndHiddenUntilUnlocked() = runBlocking<Unit> {
        r.content.syncAllContent().collect()
        suspend fun live() = r.content.getCategories(ContentType.LIVE).map { it.categoryId }
        // Category 4 is left out while locked.
        assertEquals(listOf("1", "2", "3"), live())
        r.catPrefs.addHiddenCategory("3")
        assertEquals(listOf("1", "2"), live())
        r.parental.setMasterUnlocked(true)
        // Unlocking brings back 4, but the hidden category 3 stays out.
        assertEquals(listOf("1", "2", "4"), live())
        r.catPrefs.addHiddenCategory("4")
        // Hiding applies to unlocked categories too.
        assertEquals(listOf("1", "2"), live())
    }

    @Test fun favouriteLimitEvictsTheOldest() = runBlocking<Unit> {
        for (id in listOf("1001", "1002", "1003")) {
            r.content.toggleFavorite(id, "Película $id", "movie")
            // The pause gives each favourite a later time, so the oldest is clear when the third
            // one goes over the limit of 2.
            Thread.sleep(5)
        }
        // 1001, the oldest, was evicted.
        assertEquals(setOf("1002", "1003"), r.content.getFavoritesByTypeOneShot("movie").map { it.mediaId }.toSet())
        // Toggling an existing favourite removes it.
        r.content.toggleFavorite("1003", "Película 1003", "movie")
        assertFalse(r.content.isFavorite("1003").first())
        assertTrue(r.content.isFavorite("1002").first())
    }

    @Test fun liveUrlsFollowTheFormatPreference() {
        val base = "${panel.url()}/live/demo/demo/101"
        // By default m3u8 comes first with ts as its fallback; saving ts swaps them.
        assertEquals(listOf("$base.m3u8", "$base.ts"), r.content.buildLiveUrlWithFallbacks("101"))
        r.catPrefs.saveLiveStreamFormat("ts")
        assertEquals(listOf("$base.ts", "$base.m3u8"), r.content.buildLiveUrlWithFallbacks("101"))
        assertEquals("${panel.url()}/series/demo/demo/50101.mp4", r.content.buildFullSeriesUrl(Episode("50101")))
    }

    @Test fun workerSyncsAndSavesTheUpdateTime() = runBlocking<Unit> {
        val executor = Executors.newSingleThreadExecutor()
        // Hand-built WorkerParameters let doWork run directly without WorkManager; the last two
        // callbacks throw if invoked.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> error("") }, { _, _, _ -> error("") })
        assertEquals(ListenableWorker.Result.success(), ContentSyncWorker(r.app, params, r.content, r.catPrefs).doWork())
        // 3 movies, as after a full sync of the catalogue.
        assertEquals(3, r.db.vodItemDao().getAll().size)
        // A positive time shows the update time was saved after the sync.
        assertTrue(r.catPrefs.getLastUpdateTime() > 0)
    }
}
