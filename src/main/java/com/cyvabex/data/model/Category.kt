package com.cyvabex.data.model

import androidx.room.Entity
import com.google.gson.annotations.SerializedName

/**
 * The panel numbers live, movie and series categories separately, so one id can appear under two
 * types; the key is (categoryId, type).
 */
@Entity(tableName = "categories", primaryKeys = ["categoryId", "type"])
data class Category(
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("category_name") val categoryName: String = "",
    val type: String = "",
    @SerializedName("is_adult") val isAdult: Int = 0
)
