/*
 * Shows a heading and a horizontally scrolling row of 140dp content cards for a recommendations
 * state list, inside an item of an enclosing lazy list. Each VodItem is mapped into a
 * HomeContentItem so the shared ContentCard can draw it, and its click handler comes from
 * recommendationClick with the view model.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyvabex.data.model.VodItem
import com.cyvabex.ui.cards.ContentCard
import com.cyvabex.ui.home.HomeContentItem

/** Row of similar titles; nothing is shown while the list is empty. */
@Composable
internal fun LazyItemScope.RecommendationsItem(
    recommendations: State<List<VodItem>>,
    viewModel: DetailsViewModel,
) {
    // Reading the state's value here ties this item to that state, so it recomposes when the list
    // changes.
    if (recommendations.value.isNotEmpty()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                "Títulos Similares",
                style = MaterialTheme.typography.titleLarge,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            // End padding leaves 48dp of space after the last card, and adjacent cards are 16dp
            // apart.
            LazyRow(
                contentPadding = PaddingValues(end = 48.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Taking the list once means the item count and list[index] both read the same
                // list.
                val list = recommendations.value
                items(
                    count = list.size,
                ) { index ->
                    val item = list[index]
                    // The streamId becomes a string id, so 42 becomes "42". The type is always
                    // "movie", whatever the item is.
                    ContentCard(
                        item = HomeContentItem(
                            id = item.streamId.toString(),
                            title = item.name,
                            imageUrl = item.streamIcon,
                            type = "movie",
                            rating = item.rating,
                        ),
                        cardWidth = 140.dp,
                        onClick = recommendationClick(viewModel, item),
                    )
                }
            }
        }
    }
}
