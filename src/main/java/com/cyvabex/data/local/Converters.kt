/*
 * Room converters that store string and int lists as one comma-joined text column and split the
 * text back into a list on read.
 */
package com.cyvabex.data.local

import androidx.room.TypeConverter

class Converters {
    @TypeConverter
    fun fromString(value: String?): List<String>? {
        // An empty column reads as an empty list, not the [""] that split would give; null stays
        // null.
        if (value == "") return emptyList()
        return value?.split(",")
    }

    @TypeConverter
    fun fromList(list: List<String>?): String? {
        return list?.joinToString(",")
    }

    @TypeConverter
    fun fromIntList(list: List<Int>?): String? {
        return list?.joinToString(",")
    }

    @TypeConverter
    fun toIntList(value: String?): List<Int> {
        if (value.isNullOrEmpty()) return emptyList()
        return try {
            // Spaces are trimmed, so "1, 2" gives [1, 2]. A single bad element, as in "1,x", makes
            // the whole result empty.
            value.split(",").map { it.trim().toInt() }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
