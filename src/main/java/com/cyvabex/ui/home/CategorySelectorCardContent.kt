/*
 * Lists one entry per content row, highlighting the row whose title equals the selected category
 * name; clicking an entry asks the view model to select that category and then sets the shared
 * expanded flag to false.
 */
package com.cyvabex.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.CategorySelectorCardContent(
    contentRows: State<List<ContentRow>>,
    selectedCategoryName: State<String?>,
    viewModel: HomeViewModel,
    expanded: MutableState<Boolean>
) {
    LazyColumn(
        contentPadding = PaddingValues(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        val rows = contentRows.value
        // Titles serve as item keys, so they must be unique, since LazyColumn throws on duplicate
        // keys.
        items(rows, key = { it.title }) { row ->
            val isSelected = row.title == selectedCategoryName.value
            CategoryPopupItem(
                name = row.title,
                isSelected = isSelected,
                onClick = {
                    viewModel.selectCategory(row.title)
                    expanded.value = false
                }
            )
        }
    }
}
