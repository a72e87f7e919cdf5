/*
 * Room access to categories, filtered by type and ordered by name. The Flow query re-emits
 * whenever the table changes, while the suspend methods read or write once. Calling upsertAll and
 * then deleteStaleCategories with the same ids leaves exactly those rows for that type and does
 * not touch other types.
 */
package com.cyvabex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvabex.data.model.Category
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {

    @Query("SELECT * FROM categories WHERE type = :type ORDER BY categoryName ASC")
    fun getCategoriesByType(type: String): Flow<List<Category>>

    @Query("SELECT * FROM categories WHERE type = :type ORDER BY categoryName ASC")
    suspend fun getCategoriesByTypeSync(type: String): List<Category>

    /**
     * With REPLACE, a row whose key matches is deleted and the new one inserted, so upsertAll and
     * insert behave alike.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(categories: List<Category>)

    @Query("DELETE FROM categories WHERE type = :type")
    suspend fun deleteByType(type: String)

    @Query("SELECT * FROM categories")
    suspend fun getAll(): List<Category>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(categories: List<Category>)

    @Query("SELECT categoryId FROM categories WHERE type = :type")
    suspend fun getIdsByType(type: String): List<String>

    /**
     * Because the filter uses type as well as id, a row of another type that shares an id is never
     * removed here.
     */
    @Query("DELETE FROM categories WHERE type = :type AND categoryId IN (:ids)")
    suspend fun deleteByIds(type: String, ids: List<String>)

    /**
     * Deletes the categories of this type whose id is not in keepIds, in chunks that stay below
     * SQLite's limit of 999 bound values.
     */
    @Transaction
    suspend fun deleteStaleCategories(type: String, keepIds: List<String>) {
        (getIdsByType(type) - keepIds.toSet()).chunked(900).forEach { deleteByIds(type, it) }
    }
}
