/*
 * Stores and reads user settings and remembered state in one injected SharedPreferences: hidden
 * category ids, content sort order, auto-update interval and timing, the last watched live
 * channel, live stream format and the home background toggle. Plain getters read the current
 * value, with a fixed default when the key is absent. Every setter writes with apply(), so the
 * edit is queued asynchronously rather than committed synchronously. Four settings are also
 * exposed as Flows that emit the current value first and then re-emit whenever that one key
 * changes.
 */
package com.cyvabex.data.repository

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@Singleton
class CategoryPreferencesRepository @Inject constructor(
    private val sharedPreferences: SharedPreferences
) {

    companion object {
        private const val KEY_HIDDEN_CATEGORY_IDS = "hidden_category_ids"
        private const val KEY_SORT_CONTENT_BY_RECENT = "sort_content_by_recent"
        private const val KEY_AUTO_UPDATE_INTERVAL_HOURS = "auto_update_interval_hours"
        private const val KEY_LAST_SCHEDULED_INTERVAL_HOURS = "last_scheduled_interval_hours"
        private const val KEY_LAST_SUCCESSFUL_UPDATE_TIMESTAMP = "last_successful_update_timestamp"
        private const val KEY_LAST_WATCHED_LIVE_CHANNEL_ID = "last_watched_live_channel_id"
        private const val KEY_LAST_WATCHED_LIVE_CATEGORY_NAME = "last_watched_live_category_name"
        private const val KEY_LIVE_STREAM_FORMAT = "live_stream_format"
        private const val KEY_HOME_BACKGROUND_ENABLED = "home_background_enabled"
    }

    /**
     * Falls back to an empty set both when the key is absent and when the platform call yields
     * null.
     */
    fun getHiddenCategoryIds(): Set<String> {
        return sharedPreferences.getStringSet(KEY_HIDDEN_CATEGORY_IDS, emptySet()) ?: emptySet()
    }

    /**
     * The set returned by SharedPreferences must not be modified in place, so a mutable copy is
     * changed and the whole set is written back; adding an id already present leaves the set
     * unchanged.
     */
    fun addHiddenCategory(categoryId: String) {
        val currentSet = getHiddenCategoryIds().toMutableSet()
        currentSet.add(categoryId)
        sharedPreferences.edit().putStringSet(KEY_HIDDEN_CATEGORY_IDS, currentSet).apply()
    }

    /**
     * Removing an id that is not in the set still rewrites the same contents.
     */
    fun removeHiddenCategory(categoryId: String) {
        val currentSet = getHiddenCategoryIds().toMutableSet()
        currentSet.remove(categoryId)
        sharedPreferences.edit().putStringSet(KEY_HIDDEN_CATEGORY_IDS, currentSet).apply()
    }

    fun setSortContentByRecent(enabled: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_SORT_CONTENT_BY_RECENT, enabled).apply()
    }

    fun isSortContentByRecentEnabled(): Flow<Boolean> {
        // The listener fires for every key in this preferences file, so it filters on the sort key
        // and emits only when that key changes.
        return callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == KEY_SORT_CONTENT_BY_RECENT) {
                    trySend(isSortContentByRecentEnabledInternal())
                }
            }
            // The listener is registered before the first read, so a change that lands between the
            // two is not lost.
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            // Emits the stored value right away so collectors get a value without waiting for a
            // change.
            trySend(isSortContentByRecentEnabledInternal())
            // Keeps the flow open until the collector cancels, then unregisters so the listener
            // does not outlive the collection.
            awaitClose {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
    }

    /**
     * Defaults to true, so sorting by recent is on until it is explicitly saved as false.
     */
    private fun isSortContentByRecentEnabledInternal(): Boolean {
        return sharedPreferences.getBoolean(KEY_SORT_CONTENT_BY_RECENT, true)
    }

    fun saveAutoUpdateInterval(hours: Int) {
        sharedPreferences.edit().putInt(KEY_AUTO_UPDATE_INTERVAL_HOURS, hours).apply()
    }

    fun getAutoUpdateInterval(): Int {
        // Returns 24 until an interval has been saved.
        return sharedPreferences.getInt(KEY_AUTO_UPDATE_INTERVAL_HOURS, 24)
    }

    fun saveLastScheduledInterval(hours: Int) {
        sharedPreferences.edit().putInt(KEY_LAST_SCHEDULED_INTERVAL_HOURS, hours).apply()
    }

    fun getLastScheduledInterval(): Int {
        // Returns -1 when nothing has been saved, which no real hour count uses, so callers can
        // tell "never scheduled" apart from a stored interval.
        return sharedPreferences.getInt(KEY_LAST_SCHEDULED_INTERVAL_HOURS, -1)
    }

    fun saveLastUpdateTime(timestamp: Long) {
        sharedPreferences.edit().putLong(KEY_LAST_SUCCESSFUL_UPDATE_TIMESTAMP, timestamp).apply()
    }

    fun getLastUpdateTime(): Long {
        // Returns 0 when no successful update has been recorded yet.
        return sharedPreferences.getLong(KEY_LAST_SUCCESSFUL_UPDATE_TIMESTAMP, 0L)
    }

    /**
     * Same register, emit, then await pattern as the sort flow, keyed on the last-update
     * timestamp.
     */
    fun getLastUpdateTimeFlow(): Flow<Long> {
        return callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == KEY_LAST_SUCCESSFUL_UPDATE_TIMESTAMP) {
                    trySend(getLastUpdateTime())
                }
            }
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(getLastUpdateTime())
            awaitClose {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
    }

    /**
     * Both strings go in a single editor, so they are applied together.
     */
    fun saveLastWatchedLiveChannel(channelId: String, categoryName: String) {
        sharedPreferences.edit()
            .putString(KEY_LAST_WATCHED_LIVE_CHANNEL_ID, channelId)
            .putString(KEY_LAST_WATCHED_LIVE_CATEGORY_NAME, categoryName)
            .apply()
    }

    fun getLastWatchedLiveChannelId(): String? {
        return sharedPreferences.getString(KEY_LAST_WATCHED_LIVE_CHANNEL_ID, null)
    }

    fun getLastWatchedLiveCategoryName(): String? {
        return sharedPreferences.getString(KEY_LAST_WATCHED_LIVE_CATEGORY_NAME, null)
    }

    fun saveLiveStreamFormat(format: String) {
        sharedPreferences.edit().putString(KEY_LIVE_STREAM_FORMAT, format).apply()
    }

    fun getLiveStreamFormat(): String {
        // "m3u8" is the default, and the elvis operator also covers a null from the platform call.
        return sharedPreferences.getString(KEY_LIVE_STREAM_FORMAT, "m3u8") ?: "m3u8"
    }

    fun getLiveStreamFormatFlow(): Flow<String> {
        return callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == KEY_LIVE_STREAM_FORMAT) {
                    trySend(getLiveStreamFormat())
                }
            }
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(getLiveStreamFormat())
            awaitClose {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
    }

    fun setHomeBackgroundEnabled(enabled: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_HOME_BACKGROUND_ENABLED, enabled).apply()
    }

    /**
     * Emits the home background setting and each later change to it; it defaults to true like the
     * sort flag.
     */
    fun isHomeBackgroundEnabledFlow(): Flow<Boolean> {
        return callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == KEY_HOME_BACKGROUND_ENABLED) {
                    trySend(isHomeBackgroundEnabledInternal())
                }
            }
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(isHomeBackgroundEnabledInternal())
            awaitClose {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
    }

    private fun isHomeBackgroundEnabledInternal(): Boolean {
        return sharedPreferences.getBoolean(KEY_HOME_BACKGROUND_ENABLED, true)
    }
}
