/*
 * Renders one focusable row of the live channel list, tinted with the brand accent while it is the
 * selected row. Focus is reported upward through onFocus, so the caller decides which row counts
 * as selected; the card keeps no state of its own.
 */
package com.cyvabex.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.theme.brandAccent

/** One channel of the live list: logo (the app's logo when the channel has none) and name. */
@Composable
fun ListItemCard(item: HomeContentItem, appLogoUrl: String, onFocus: () -> Unit, isSelected: Boolean) {
    // onFocusChanged comes before focusable so it observes this row's own focus target. Padding is
    // applied twice: the outer 2.dp spaces rows apart outside the tinted background, and the inner
    // 8.dp sits inside it.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)
            .background(if (isSelected) brandAccent.copy(alpha = 0.4f) else Color.Transparent, MaterialTheme.shapes.small)
            .onFocusChanged { if (it.isFocused) onFocus() }
            .focusable()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fit keeps the whole logo visible inside the 56 by 36 dp box, letterboxing logos of
        // another aspect ratio.
        AsyncImage(model = item.imageUrl ?: appLogoUrl, contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.size(56.dp, 36.dp))
        Spacer(Modifier.width(12.dp))
        // A null title becomes an empty string, so the row keeps its text line and its height.
        Text(item.title ?: "", color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
