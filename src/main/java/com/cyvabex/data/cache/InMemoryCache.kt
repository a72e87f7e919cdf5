/*
 * Holds catalogue data in process memory, as lists keyed by category type or category id plus id
 * lookups for live and VOD items. Each save method files an item under every trimmed id in its
 * associatedCategoryIds, so one item can sit in several lists, and then merges those groups into
 * the stored maps. Reads return an empty list for an unknown key, and clear resets every map.
 */
package com.cyvabex.data.cache

import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InMemoryCache @Inject constructor() {
    private val categoriesByType = mutableMapOf<String, List<Category>>()
    private val liveStreamsByCategory = mutableMapOf<String, List<LiveStream>>()
    private val vodItemsByCategory = mutableMapOf<String, List<VodItem>>()
    private val seriesItemsByCategory = mutableMapOf<String, List<SeriesItem>>()

    // Fast lookup maps
    private val liveStreamById = mutableMapOf<String, LiveStream>()
    private val vodItemById = mutableMapOf<String, VodItem>()

    // Each save replaces the lists of the keys it contains, other keys are kept
    fun saveCategories(categories: List<Category>) {
        categoriesByType.putAll(categories.groupBy { it.type })
    }

    fun saveLiveStreams(streams: List<LiveStream>) {
        // An item listing ids " 5" and "7" lands under keys "5" and "7". Only keys present in this
        // batch are replaced in the stored map.
        val byCategory = mutableMapOf<String, MutableList<LiveStream>>()
        streams.forEach { stream ->
            stream.associatedCategoryIds.forEach { catId ->
                byCategory.getOrPut(catId.trim()) { mutableListOf() }.add(stream)
            }
        }
        liveStreamsByCategory.putAll(byCategory)
        // Keys are streamId as text, so getLiveStream needs "42" to find streamId 42. A later item
        // with the same id overwrites the earlier one.
        liveStreamById.putAll(streams.associateBy { it.streamId.toString() })
    }

    fun saveVodItems(items: List<VodItem>) {
        val byCategory = mutableMapOf<String, MutableList<VodItem>>()
        items.forEach { item ->
            item.associatedCategoryIds.forEach { catId ->
                byCategory.getOrPut(catId.trim()) { mutableListOf() }.add(item)
            }
        }
        vodItemsByCategory.putAll(byCategory)
        vodItemById.putAll(items.associateBy { it.streamId.toString() })
    }

    fun saveSeriesItems(items: List<SeriesItem>) {
        val byCategory = mutableMapOf<String, MutableList<SeriesItem>>()
        items.forEach { item ->
            item.associatedCategoryIds.forEach { catId ->
                byCategory.getOrPut(catId.trim()) { mutableListOf() }.add(item)
            }
        }
        // No by-id map is filled for series, so getAllSeriesItems rebuilds the whole set from the
        // category lists.
        seriesItemsByCategory.putAll(byCategory)
    }

    fun getCategories(type: String): List<Category> = categoriesByType[type] ?: emptyList()
    fun getLiveStreams(categoryId: String): List<LiveStream> = liveStreamsByCategory[categoryId] ?: emptyList()
    fun getAllLiveStreams(): List<LiveStream> = liveStreamById.values.toList()
    fun getLiveStream(streamId: String): LiveStream? = liveStreamById[streamId]

    fun getVodItems(categoryId: String): List<VodItem> = vodItemsByCategory[categoryId] ?: emptyList()
    fun getAllVodItems(): List<VodItem> = vodItemById.values.toList()
    fun getVodItem(vodId: Int): VodItem? = vodItemById[vodId.toString()]

    fun getSeriesItems(categoryId: String): List<SeriesItem> = seriesItemsByCategory[categoryId] ?: emptyList()
    /**
     * A series filed under several categories is returned once, keeping the first one seen for
     * each seriesId.
     */
    fun getAllSeriesItems(): List<SeriesItem> = seriesItemsByCategory.values.flatten().distinctBy { it.seriesId }

    /**
     * Only categories are checked, so the cache reports primed even when no stream or item lists
     * were saved.
     */
    fun isPrimed() = categoriesByType.isNotEmpty()

    fun clear() {
        categoriesByType.clear()
        liveStreamsByCategory.clear()
        vodItemsByCategory.clear()
        seriesItemsByCategory.clear()
        liveStreamById.clear()
        vodItemById.clear()
    }
}
