/*
 * Draws one poster tile for a HomeContentItem inside a clickable card whose width the caller sets.
 * The height of the image area follows from that width, and the title and rating lines sit under
 * it. Callers place these tiles in horizontal rows and may layer their own controls over them.
 */
package com.cyvabex.ui.cards

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyvabex.R
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.theme.brandAccent

/** Poster card for a movie, series or channel: image, title, rating and the favourite mark. */
@Composable
fun ContentCard(
    item: HomeContentItem,
    cardWidth: Dp,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The whole card is the click target, and onClick is passed straight through, so each caller
    // decides what opening an item means.
    Card(
        onClick = onClick,
        modifier = modifier.width(cardWidth),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column {
            // The image box keeps a 2:3 ratio, so a 140.dp card gets a 210.dp image box and a
            // 120.dp card gets a 180.dp one.
            Box(modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f)) {
                // The same placeholder drawable shows while the image loads and when loading
                // fails, so a failed image still leaves a filled tile.
                AsyncImage(
                    model = item.imageUrl,
                    contentDescription = item.title,
                    placeholder = painterResource(R.drawable.placeholder_image),
                    error = painterResource(R.drawable.placeholder_image),
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                // The heart sits in the top-end corner, while FavoritesScreen puts its remove
                // button in the top-start corner, so the two do not overlap.
                if (item.isFavorite) {
                    Icon(
                        Icons.Filled.Favorite,
                        contentDescription = "Favorito",
                        tint = brandAccent,
                        modifier = Modifier.align(Alignment.TopEnd).padding(6.dp)
                    )
                }
            }
            // The title is cut to one line with an ellipsis so cards in a row keep the same
            // height. A null title shows as empty text.
            Text(
                text = item.title ?: "",
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 6.dp)
            )
            // A rating of "8.1" reads "★ 8.1". A null or blank rating gives an empty string rather
            // than a missing Text, so this line is always composed.
            Text(
                text = item.rating?.takeIf { it.isNotBlank() }?.let { "★ $it" } ?: "",
                color = Color.LightGray,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 6.dp)
            )
        }
    }
}
