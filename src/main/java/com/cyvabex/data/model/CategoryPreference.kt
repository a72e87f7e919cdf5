/*
 * A category plus a visibility flag; toCategory drops isVisible and maps isAdult to 1 or 0.
 */
package com.cyvabex.data.model

data class CategoryPreference(
    val categoryId: String,
    val categoryName: String,
    val type: String,
    val isVisible: Boolean,
    val isAdult: Boolean
) {
    fun toCategory() = Category(categoryId, categoryName, type, if (isAdult) 1 else 0)
}
