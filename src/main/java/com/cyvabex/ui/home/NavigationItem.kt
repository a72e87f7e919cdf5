/*
 * One navigation entry: id, label, and distinct icons for normal and selected states.
 */
package com.cyvabex.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

data class NavigationItem(
        val id: String,
        val label: String,
        val icon: ImageVector,
        val selectedIcon: ImageVector
)
