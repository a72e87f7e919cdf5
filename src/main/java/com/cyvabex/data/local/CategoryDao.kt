package com.cyvabex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyvabex.data.model.Category
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {

    /**
     * Emits again on every change to the categories table. The Sync variant reads once.
     */
    @Query("SELECT * FROM categories WHERE type = :type ORDER BY categoryName ASC")
    fun getCategoriesByType(type: String): Flow<List<Category>>

    @Query("SELECT * FROM categories WHERE type = :type ORDER BY categoryName ASC")
    suspend fun getCategoriesByTypeSync(type: String): List<Category>

    /**
     * A row with an existing primary key is replaced whole, not merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(categories: List<Category>)

    @Query("DELETE FROM categories WHERE type = :type")
    suspend fun deleteByType(type: String)

    @Query("SELECT * FROM categories")
    suspend fun getAll(): List<Category>
}
