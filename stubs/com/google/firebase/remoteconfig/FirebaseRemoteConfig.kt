// Stand-in for Firebase Remote Config, working in memory: defaults from an XML resource, "remote" values from the
// flat JSON file named by the system property firebase.remoteconfig.file or the env FIREBASE_REMOTE_CONFIG_FILE.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.gson.JsonParser
import java.io.File
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfigSettings {
    var minimumFetchIntervalInSeconds = 43200L
}

class FirebaseRemoteConfig internal constructor(private val context: Context) {
    private val defaults = HashMap<String, String>()
    private var active = emptyMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var fetchedAt = 0L
    private var interval = 43200L

    @Synchronized
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        interval = settings.minimumFetchIntervalInSeconds
        return Tasks.forResult(null)
    }

    @Synchronized
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val xml = context.resources.getXml(resourceId)
        var key = ""
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.eventType != XmlPullParser.START_TAG) continue
            when (xml.name) {
                "key" -> key = xml.nextText()
                "value" -> defaults[key] = xml.nextText()
            }
        }
        xml.close()
        return Tasks.forResult(null)
    }

    fun fetch(): Task<Void> = fetch(interval)

    // Within the minimum interval the last fetched values are kept, as Firebase does.
    @Synchronized
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> {
        if (fetchedAt > 0 && System.currentTimeMillis() - fetchedAt < minimumFetchIntervalInSeconds * 1000) return Tasks.forResult(null)
        val name = System.getProperty("firebase.remoteconfig.file") ?: System.getenv("FIREBASE_REMOTE_CONFIG_FILE")
        return try {
            // A missing or malformed file fails the Task with the raw IO or parse exception, not
            // with a FirebaseRemoteConfigException as Firebase does.
            fetched = if (name == null) emptyMap() else JsonParser.parseString(File(name).readText()).asJsonObject.entrySet()
                .associate { (k, v) -> k to if (v.isJsonPrimitive) v.asString else v.toString() }
            fetchedAt = System.currentTimeMillis()
            Tasks.forResult(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    @Synchronized
    fun activate(): Task<Boolean> {
        val values = fetched ?: return Tasks.forResult(false)
        active = values
        fetched = null
        return Tasks.forResult(true)
    }

    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        val fetch = fetch()
        // The fetch runs on the calling thread, so the returned Task is already complete;
        // Firebase's Task completes later.
        return if (fetch.isSuccessful) activate() else Tasks.forException(fetch.exception!!)
    }

    @Synchronized
    fun getString(key: String) = active[key] ?: defaults[key] ?: ""

    @Synchronized
    fun getLong(key: String) = active[key]?.toLongOrNull() ?: defaults[key]?.toLongOrNull() ?: 0L

    companion object {
        fun getInstance() = FirebaseApp.getInstance().remoteConfig
    }
}
