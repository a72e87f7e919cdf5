/*
 * Shared base for the view-model tests. Each instance gets its own panel, remote config, device
 * "tv-1", demo login and fully synced catalogue before any test body runs, and stop() closes the
 * panel and the database. The helpers let subclasses poll the main looper, change remote config
 * during a test, toggle and read favourites, and write watch-progress documents under the device's
 * Firestore path.
 */
package com.cyvabex.ui.details

import android.app.Application
import com.cyvabex.TestEnv
import com.cyvabex.data.Repos
import com.cyvabex.data.model.WatchProgress
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The view-model tests' set-up: the panel stand-in, device "tv-1" logged in as demo, the catalogue synced. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class VmTest {
    val panel = TestEnv.panel()
    /**
     * runBlocking makes config activation and the whole sync flow complete inside the initialiser;
     * collect() drains the flow without keeping its values.
     */
    val r = run {
        TestEnv.remoteConfig(panel)
        TestEnv.deviceId("tv-1")
        Repos().apply {
            runBlocking { config.fetchAndActivate() }
            session.saveCredentials(panel.url(), "demo", "demo")
            runBlocking { content.syncAllContent().collect() }
        }
    }

    @After fun stop() {
        panel.stop()
        r.db.close()
    }

    /** Steps the main looper and its clock until [ok] holds. */
    fun until(ok: () -> Boolean) {
        // A ten-second budget; check throws IllegalStateException with "timed out" once it is used
        // up.
        val end = System.currentTimeMillis() + 10_000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            // The short real sleep gives background threads time to move on between looper steps.
            Thread.sleep(5)
        }
    }

    fun remote(vararg values: Pair<String, Any>) {
        TestEnv.remoteConfig(panel, *values)
        r.remoteConfig.fetch(0)
        r.remoteConfig.activate()
    }

    /**
     * The id is passed as the title as well.
     */
    fun fav(id: String, type: String) = runBlocking { r.content.toggleFavorite(id, id, type) }

    fun favIds(type: String) = runBlocking { r.content.getFavoritesByTypeOneShot(type).map { it.mediaId } }

    /**
     * The path is users_by_device/tv-1/watch_progress/{id}, using the device id set in the
     * initialiser.
     */
    fun progressDoc(id: String) = r.firestore.collection("users_by_device").document("tv-1").collection("watch_progress").document(id)

    /**
     * The document id is the progress's contentId; the Firestore Task is returned without waiting
     * on it.
     */
    fun save(p: WatchProgress) = progressDoc(p.contentId).set(p)
}
