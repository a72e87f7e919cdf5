package com.cyvabex

import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import java.io.File
import java.nio.file.Path
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import panel.PanelServer

/** Shared test set-up: the panel stand-in, the Remote Config stand-in's "remote" file, the device id. */
object TestEnv {
    /** Starts the panel on a free port of 127.0.0.1, with the stand-in catalogue or [catalogue]. */
    fun panel(catalogue: Path? = null): PanelServer =
        if (catalogue == null) PanelServer.start(0) else PanelServer.start(0, catalogue)

    /**
     * Writes the Remote Config values the next fetch reads: xtream_url points at [panel], then
     * [values] (e.g. "trial_status" to 1, "max_conex" to 1, "exclusivo_url" to a JSON list).
     */
    fun remoteConfig(panel: PanelServer?, vararg values: Pair<String, Any>) {
        val map = LinkedHashMap<String, Any>()
        if (panel != null) map["xtream_url"] = panel.url()
        map.putAll(values)
        val file = File.createTempFile("remote-config", ".json").apply { deleteOnExit() }
        file.writeText(Gson().toJson(map))
        System.setProperty("firebase.remoteconfig.file", file.path)
    }

    /** Sets the ANDROID_ID that users_by_device documents are keyed on. */
    fun deviceId(id: String) {
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver, Settings.Secure.ANDROID_ID, id)
    }

    /** Steps the main looper (where viewModelScope runs) with short pauses for background work until [done] holds. */
    fun idleUntil(done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
