/*
 * Shows the user's favourites split into movies, series and live channels, each as a horizontal
 * row of ContentCard tiles with a remove button laid over them. Loading starts when the screen
 * enters composition, and the view model's flows then choose between a spinner, an empty message
 * and the list. Every remove button calls the same removeFavorite on the view model, whatever the
 * section.
 */
package com.cyvabex.ui.favorites

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.cyvabex.ui.cards.ContentCard
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.theme.brandAccent

@Composable
fun FavoritesScreen(
    onItemClick: (HomeContentItem) -> Unit,
    viewModel: FavoritesViewModel = hiltViewModel()
) {
    // Keyed on the view model, so the fetch runs when the screen enters composition and again only
    // if a different view model instance arrives. It does not run on each recomposition.
    LaunchedEffect(viewModel) { viewModel.fetchFavorites() }
    val isLoading by viewModel.isLoading.collectAsState()
    val movies by viewModel.moviesFavorites.collectAsState()
    val series by viewModel.seriesFavorites.collectAsState()
    val live by viewModel.liveFavorites.collectAsState()

    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        Text("Mis Favoritos", style = MaterialTheme.typography.headlineMedium, color = Color.White)
        Box(modifier = Modifier.fillMaxSize().padding(top = 16.dp), contentAlignment = Alignment.Center) {
            // Order matters here. Loading is checked first, so the spinner hides even non-empty
            // lists, and the empty text appears only when all three lists are empty.
            when {
                isLoading -> CircularProgressIndicator(color = brandAccent)
                movies.isEmpty() && series.isEmpty() && live.isEmpty() ->
                    Text("Aún no tienes favoritos", color = Color.Gray)
                else -> LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(24.dp)) {
                    // Movies and series share one icon lambda and live uses the other. Both
                    // lambdas are held in FavoritesScreenSingletons, so the same instances are
                    // passed on every recomposition.
                    favoritesSection("Películas", movies, FavoritesScreenSingletons.removeFavoriteIcon, onItemClick, viewModel::removeFavorite)
                    favoritesSection("Series", series, FavoritesScreenSingletons.removeFavoriteIcon, onItemClick, viewModel::removeFavorite)
                    favoritesSection("Canales en Vivo", live, FavoritesScreenSingletons.removeLiveFavoriteIcon, onItemClick, viewModel::removeFavorite)
                }
            }
        }
    }
}

/**
 * Adds one list item that holds a section title and a horizontal row. An empty list adds nothing,
 * so a header never appears without cards.
 */
private fun LazyListScope.favoritesSection(
    title: String,
    items: List<HomeContentItem>,
    removeIcon: @Composable () -> Unit,
    onItemClick: (HomeContentItem) -> Unit,
    onRemove: (HomeContentItem) -> Unit
) {
    if (items.isEmpty()) return
    // The section title is the item key, so the three titles passed in must stay distinct or the
    // LazyColumn gets duplicate keys.
    item(key = title) {
        Column {
            Text(title, style = MaterialTheme.typography.titleLarge, color = Color.White, modifier = Modifier.padding(bottom = 8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cards are keyed by id, so ids must be unique within a section, because Compose
                // rejects duplicate keys in one lazy list.
                items(items, key = { it.id }) { item ->
                    Box {
                        ContentCard(item = item, cardWidth = 140.dp, onClick = { onItemClick(item) })
                        // The button is declared after the card inside the Box, so it draws on top
                        // of the poster at the top-start corner, over a translucent black circle.
                        IconButton(
                            onClick = { onRemove(item) },
                            modifier = Modifier.align(Alignment.TopStart).padding(4.dp).size(32.dp)
                                .background(Color.Black.copy(alpha = 0.6f), CircleShape),
                            content = removeIcon
                        )
                    }
                }
            }
        }
    }
}
