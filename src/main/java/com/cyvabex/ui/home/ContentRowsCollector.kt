/*
 * Reconciles home-screen state with each emitted row list: it ends the initial-load phase, keeps
 * the selected category and focused item pointing at entries that still exist, and stops the
 * preview for row-less menus.
 */
package com.cyvabex.ui.home

import kotlinx.coroutines.flow.FlowCollector

class ContentRowsCollector(private val viewModel: HomeViewModel) : FlowCollector<List<ContentRow>> {
    override suspend fun emit(rows: List<ContentRow>) {
        // The flag only flips once, on the first non-empty emission.
        if (rows.isNotEmpty() && viewModel._isInitialLoad.value == true) {
            viewModel._isInitialLoad.value = false
        }
        // Menus that show no content rows stop the preview instead of selecting a row
        val noCenter = viewModel._selectedMenu.value in setOf("history", "settings", "favorites", "search", "agenda")
        if (rows.isNotEmpty() && !noCenter) {
            // A leading favorites row that is not yet selected goes to the else branch, which
            // selects it and focuses its first item regardless of prior focus.
            val isFavs = rows.first().title == "Mis Canales Favoritos" || rows.first().title == "Favoritos"
            if (!isFavs || viewModel._selectedCategoryName.value == rows.first().title) {
                if (viewModel._selectedCategoryName.value == null || rows.none { it.title == viewModel._selectedCategoryName.value }) {
                    viewModel._selectedCategoryName.value = rows.first().title
                }
                val target = rows.find { it.title == viewModel._selectedCategoryName.value }
                if (target != null && target.items.isNotEmpty()) {
                    // Focus changes only if it is missing or absent by id from the target row.
                    if (viewModel._focusedItem.value == null || target.items.none { it.id == viewModel._focusedItem.value?.id }) {
                        viewModel.setFocusedItem(target.items.first())
                    }
                }
            } else {
                viewModel._selectedCategoryName.value = rows.first().title
                rows.first().items.firstOrNull()?.let { viewModel.setFocusedItem(it) }
            }
        } else if (noCenter) {
            viewModel.stopPreviewPlayer()
        }
    }
}
