/*
 * Room access to the vod_items table, where streamId identifies each row: name-ordered Flow and
 * one-shot reads, REPLACE inserts, updates by key and a stale-row cleanup. Upserting the current
 * list and then passing its ids to deleteStaleItems leaves only those rows.
 */
package com.cyvabex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cyvabex.data.model.VodItem
import kotlinx.coroutines.flow.Flow

@Dao
interface VodItemDao {

    @Query("SELECT * FROM vod_items ORDER BY name ASC")
    fun getAllItems(): Flow<List<VodItem>>

    @Query("SELECT * FROM vod_items WHERE categoryId = :categoryId ORDER BY name ASC")
    fun getItemsByCategory(categoryId: String): Flow<List<VodItem>>

    @Query("SELECT * FROM vod_items WHERE categoryId = :categoryId ORDER BY name ASC")
    suspend fun getItemsByCategorySync(categoryId: String): List<VodItem>

    /**
     * The vodId argument is compared with the streamId column. The result is null when no row
     * matches.
     */
    @Query("SELECT * FROM vod_items WHERE streamId = :vodId")
    suspend fun getItemById(vodId: Int): VodItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<VodItem>)

    @Update
    suspend fun update(item: VodItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<VodItem>)

    @Query("DELETE FROM vod_items")
    suspend fun deleteAll()

    @Query("SELECT * FROM vod_items")
    suspend fun getAll(): List<VodItem>

    /**
     * These ids feed deleteStaleItems. Stored ids 4, 5, 6 with keepIds [5, 9] leave [4, 6] to
     * delete, and 9 is simply ignored.
     */
    @Query("SELECT streamId FROM vod_items")
    suspend fun getAllIds(): List<Int>

    @Query("DELETE FROM vod_items WHERE streamId IN (:ids)")
    suspend fun deleteByIds(ids: List<Int>)

    /**
     * Deletes the rows whose id is not in keepIds, in chunks below SQLite's 999 bound values.
     */
    @Transaction
    suspend fun deleteStaleItems(keepIds: List<Int>) {
        (getAllIds() - keepIds.toSet()).chunked(900).forEach { deleteByIds(it) }
    }
}
