/*
 * Room database over four entity tables (categories, live streams, VOD items and series), each
 * reached through its own DAO. Converters is registered for the whole database, so list fields are
 * stored as comma-joined text.
 */
package com.cyvabex.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem

@Database(
    entities = [Category::class, LiveStream::class, VodItem::class, SeriesItem::class],
    version = 2,
    exportSchema = true
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun categoryDao(): CategoryDao
    abstract fun liveStreamDao(): LiveStreamDao
    abstract fun vodItemDao(): VodItemDao
    abstract fun seriesItemDao(): SeriesItemDao

    companion object {
        const val DATABASE_NAME = "xtream_tv_db"
    }
}
