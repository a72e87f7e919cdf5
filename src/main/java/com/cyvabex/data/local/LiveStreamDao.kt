/*
 * Room access to the live_streams table: Flow queries that re-emit when the table changes,
 * one-shot suspend reads, REPLACE inserts and a stale-row cleanup. Upserting a full list and then
 * passing its ids to deleteStaleStreams leaves only that list in the table.
 */
package com.cyvabex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cyvabex.data.model.LiveStream
import kotlinx.coroutines.flow.Flow

@Dao
interface LiveStreamDao {

    @Query("SELECT * FROM live_streams ORDER BY name ASC")
    fun getAllStreams(): Flow<List<LiveStream>>

    /**
     * Matches the single categoryId column exactly, whereas InMemoryCache files a stream under
     * every id in associatedCategoryIds.
     */
    @Query("SELECT * FROM live_streams WHERE categoryId = :categoryId ORDER BY name ASC")
    fun getStreamsByCategory(categoryId: String): Flow<List<LiveStream>>

    @Query("SELECT * FROM live_streams WHERE categoryId = :categoryId ORDER BY name ASC")
    suspend fun getStreamsByCategorySync(categoryId: String): List<LiveStream>

    @Query("SELECT * FROM live_streams WHERE streamId = :streamId")
    suspend fun getStreamById(streamId: Int): LiveStream?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(streams: List<LiveStream>)

    @Update
    suspend fun update(stream: LiveStream)

    /**
     * REPLACE removes a row with the same key and inserts the new one, so this behaves the same as
     * insertAll.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<LiveStream>)

    @Query("DELETE FROM live_streams")
    suspend fun deleteAll()

    @Query("SELECT * FROM live_streams")
    suspend fun getAll(): List<LiveStream>

    @Query("SELECT streamId FROM live_streams")
    suspend fun getAllIds(): List<Int>

    /**
     * In the cleanup, stored ids 1, 2, 3 with keepIds [2] leave [1, 3], which are deleted in one
     * chunk. With 2000 stale ids the chunks would be 900, 900 and 200, all inside one transaction.
     */
    @Query("DELETE FROM live_streams WHERE streamId IN (:ids)")
    suspend fun deleteByIds(ids: List<Int>)

    /**
     * Deletes the rows whose id is not in keepIds, in chunks below SQLite's 999 bound values.
     */
    @Transaction
    suspend fun deleteStaleStreams(keepIds: List<Int>) {
        (getAllIds() - keepIds.toSet()).chunked(900).forEach { deleteByIds(it) }
    }
}
