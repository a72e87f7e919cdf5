/*
 * Room access to the series_items table: name-ordered Flow and one-shot reads, REPLACE inserts,
 * updates by key and a stale-row cleanup. The cleanup reads every seriesId, subtracts keepIds and
 * deletes the rest inside one transaction, so no partial delete is left visible.
 */
package com.cyvabex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cyvabex.data.model.SeriesItem
import kotlinx.coroutines.flow.Flow

@Dao
interface SeriesItemDao {

    @Query("SELECT * FROM series_items ORDER BY name ASC")
    fun getAllSeries(): Flow<List<SeriesItem>>

    @Query("SELECT * FROM series_items WHERE categoryId = :categoryId ORDER BY name ASC")
    fun getSeriesByCategory(categoryId: String): Flow<List<SeriesItem>>

    @Query("SELECT * FROM series_items WHERE categoryId = :categoryId ORDER BY name ASC")
    suspend fun getSeriesByCategorySync(categoryId: String): List<SeriesItem>

    /**
     * Returns null when no row has this seriesId.
     */
    @Query("SELECT * FROM series_items WHERE seriesId = :seriesId")
    suspend fun getSeriesById(seriesId: Int): SeriesItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<SeriesItem>)

    @Update
    suspend fun update(item: SeriesItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<SeriesItem>)

    @Query("DELETE FROM series_items")
    suspend fun deleteAll()

    @Query("SELECT * FROM series_items")
    suspend fun getAll(): List<SeriesItem>

    @Query("SELECT seriesId FROM series_items")
    suspend fun getAllIds(): List<Int>

    /**
     * The cleanup calls this with at most 900 ids per call. For example, 1000 stale ids are
     * deleted as 900 and then 100.
     */
    @Query("DELETE FROM series_items WHERE seriesId IN (:ids)")
    suspend fun deleteByIds(ids: List<Int>)

    /**
     * Deletes the rows whose id is not in keepIds, in chunks below SQLite's 999 bound values.
     */
    @Transaction
    suspend fun deleteStaleSeries(keepIds: List<Int>) {
        (getAllIds() - keepIds.toSet()).chunked(900).forEach { deleteByIds(it) }
    }
}
