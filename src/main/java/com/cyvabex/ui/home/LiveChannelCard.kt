/*
 * Renders a clickable card for a HomeContentItem: a 16:9 image area above a single centered title
 * line. The image is requested through Coil at a fixed 16:9 decode size with crossfade, drawn with
 * the app-wide image loader, and fitted inside a dark gray box. Clicks go straight to the caller's
 * onClick.
 */
package com.cyvabex.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

@Composable
fun LiveChannelCard(
        item: HomeContentItem,
        modifier: Modifier = Modifier,
        onClick: () -> Unit
) {
    Card(
            onClick = onClick,
            modifier = modifier.width(180.dp).padding(4.dp),
            colors =
                    CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                    )
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The dark gray background shows while the image loads, and in any letterbox space
            // that ContentScale.Fit leaves.
            Box(
                    modifier =
                            Modifier.fillMaxWidth()
                                    .aspectRatio(16f / 9f)
                                    .background(Color.DarkGray),
                    contentAlignment = Alignment.Center
            ) {
                val context = androidx.compose.ui.platform.LocalContext.current
                val request =
                        ImageRequest.Builder(context)
                                .data(item.imageUrl)
                                .size(400, 225)
                                .crossfade(true)
                                .build()

                // Uses the shared Coil loader for this context, so its caches are shared with
                // other image loads that use the same loader.
                val imageLoader = coil.Coil.imageLoader(LocalContext.current)

                SubcomposeAsyncImage(
                        model = request,
                        contentDescription = item.title,
                        imageLoader = imageLoader,
                        modifier = Modifier.fillMaxSize().padding(8.dp),
                        contentScale = ContentScale.Fit
                )
            }
            // A null title becomes an empty string. Longer titles are cut to one line with an
            // ellipsis, so every card keeps the same height.
            Text(
                    text = item.title ?: "",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
