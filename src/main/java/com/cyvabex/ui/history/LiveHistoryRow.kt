/*
 * Shows watched live channels as a titled horizontal row of small cards, each with a delete
 * button. It also converts a WatchProgress into the HomeContentItem those cards render. Row items
 * are built by a helper that receives the list and both callbacks, so clicks come back to the
 * caller as a WatchProgress and deletes as a String.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.ui.home.HomeContentItem

@Composable
fun LiveHistoryRow(
    title: String,
    items: List<WatchProgress>,
    onItemClicked: (WatchProgress) -> Unit,
    onDeleteClicked: (String) -> Unit
) {
    Column {
        Text(title, style = MaterialTheme.typography.titleLarge, color = Color.White, modifier = Modifier.padding(bottom = 8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Items are addressed by index. The key helper is handed a lambda that reads each
            // entry's contentId.
            items(
                count = items.size,
                key = LiveHistoryRowKeyAt({ (it as WatchProgress).contentId }, items),
                contentType = LiveHistoryRowContentTypeAt(LiveHistoryRowNullKey, items)
            ) { index -> LiveHistoryRowItemContent(items, onItemClicked, onDeleteClicked)(this, index) }
        }
    }
}

@Composable
fun HistoryLiveChannelCard(
    item: HomeContentItem,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    Card(
        onClick = onClick,
        modifier = Modifier.width(180.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // At 180.dp wide, the 16:9 box is about 101.dp tall. Logos use Fit with 8.dp padding, so
        // they are scaled down whole instead of cropped, and the dark grey fill shows around them.
        // No placeholder is set, so only the grey shows until an image loads or when it fails.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.DarkGray)) {
            AsyncImage(
                model = item.imageUrl,
                contentDescription = item.title,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().padding(8.dp)
            )
            // The delete button is drawn after the image, so it sits on top of it at the top-start
            // corner.
            IconButton(onClick = onDelete, modifier = Modifier.align(Alignment.TopStart), content = HistoryScreenSingletons.liveChannelDeleteIcon)
        }
        Text(
            text = item.title ?: "",
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            color = Color.White,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Strips a leading "live_" from the content id, so "live_123" becomes id "123", and ids without
 * that prefix pass through unchanged. The type is always "live", whatever the progress entry's own
 * type is.
 */
fun WatchProgress.toHomeContentItem(): HomeContentItem =
    HomeContentItem(id = contentId.removePrefix("live_"), title = title, imageUrl = imageUrl, type = "live")
