/*
 * Draws one full-width, clickable category entry for a popup list. The entry is filled with the
 * primary colour when selected and the surface-variant colour otherwise, and long names are cut to
 * one line with an ellipsis.
 */
package com.cyvabex.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun CategoryPopupItem(name: String, isSelected: Boolean, onClick: () -> Unit) {
    // The padding is in the modifier passed to Surface, so it lies outside both the fill and the
    // click area, and the highlight stops 8.dp short of each side.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        shape = MaterialTheme.shapes.small,
        color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
    ) {
        Text(
            text = name,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
