/*
 * Renders the continue-watching strip: a titled horizontal list of cards, each showing a backdrop,
 * how far playback got and, for series, the episode. Row items are built by helper classes that
 * receive the list and both callbacks. Clicking the card and clicking its delete button are
 * separate targets with separate callbacks.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyvabex.R
import com.cyvabex.ui.theme.brandAccent

@Composable
fun ContinueWatchingRow(
    title: String,
    items: List<EnrichedWatchProgress>,
    onItemClicked: (EnrichedWatchProgress) -> Unit,
    onDeleteClicked: (String) -> Unit
) {
    Column {
        Text(title, style = MaterialTheme.typography.titleLarge, color = Color.White, modifier = Modifier.padding(bottom = 8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Items are addressed by index. The key helper is handed a lambda that reads
            // watchProgress.contentId from each entry.
            items(
                count = items.size,
                key = ContinueWatchingRowKeyAt({ (it as EnrichedWatchProgress).watchProgress.contentId }, items),
                contentType = ContinueWatchingRowContentTypeAt(ContinueWatchingRowNullKey, items)
            ) { index -> ContinueWatchingRowItem(items, onItemClicked, onDeleteClicked).Item(this, index) }
        }
    }
}

/** Backdrop, title, season/episode for series, watched fraction, rating and favourite mark. */
@Composable
fun ContinueWatchingCard(
    progress: EnrichedWatchProgress,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    // Most display fields come from the nested WatchProgress, while the favourite mark and the
    // rating come from the wrapping EnrichedWatchProgress.
    val p = progress.watchProgress
    Card(
        onClick = onClick,
        modifier = Modifier.width(240.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // A 16:9 backdrop box, which is 135.dp tall at the fixed 240.dp width. The image, the
        // heart at top-end and the delete button at top-start are layered in declaration order.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
            AsyncImage(
                model = p.imageUrl,
                contentDescription = p.title,
                placeholder = painterResource(R.drawable.placeholder_image),
                error = painterResource(R.drawable.placeholder_image),
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            if (progress.isFavorite) {
                Icon(Icons.Filled.Favorite, "Favorito", tint = brandAccent, modifier = Modifier.align(Alignment.TopEnd).padding(6.dp))
            }
            IconButton(onClick = onDelete, modifier = Modifier.align(Alignment.TopStart), content = HistoryScreenSingletons.continueWatchingDeleteIcon)
        }
        // The bar is drawn only for a positive duration, which also keeps the division from
        // running with zero. For example, position 300 of duration 1200 gives 0.25, and a position
        // past the end is clamped to 1.
        if (p.duration > 0) {
            LinearProgressIndicator(
                progress = { (p.position.toFloat() / p.duration).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth(),
                color = brandAccent
            )
        }
        Column(modifier = Modifier.padding(8.dp)) {
            Text(p.title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            // Only series entries with a season number show this line. Season 2, episode 5 and
            // title "Piloto" give "T2:E5 Piloto". With no episode number or title, trim drops the
            // trailing space and leaves "T2:E".
            if (p.type == "SERIES" && p.seasonNumber != null) {
                Text(
                    "T${p.seasonNumber}:E${p.episodeNumber ?: ""} ${p.episodeTitle ?: ""}".trim(),
                    color = Color.LightGray, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall
                )
            }
            // A blank or null rating adds no Text at all, unlike ContentCard, which keeps an empty
            // line.
            progress.rating?.takeIf { it.isNotBlank() }?.let {
                Text("★ $it", color = Color.LightGray, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
