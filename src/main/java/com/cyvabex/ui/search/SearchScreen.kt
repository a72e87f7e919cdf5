/*
 * Drives the search screen from SearchViewModel's query, filter and filtered result lists. Each
 * keystroke goes to onSearch and each chip tap to updateFilter. The screen maps channels, movies
 * and series into HomeContentItem, then shows either a hint, a no-results message, or a grid with
 * a headed section for each non-empty kind. Which lists are filled for a given query and filter is
 * left to the view model.
 */
package com.cyvabex.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.cyvabex.ui.cards.ContentCard
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.search.SearchViewModel.SearchFilter

@Composable
fun SearchScreen(
    onItemClick: (HomeContentItem) -> Unit,
    viewModel: SearchViewModel = hiltViewModel()
) {
    // These are delegated from Compose State rather than collected flows, so reading them here
    // recomposes the screen whenever they change.
    val query by viewModel.searchQuery
    val selectedFilter by viewModel.selectedFilter
    // The three mappings are not remembered, so they run again on every recomposition, including
    // after each keystroke.
    val channels = viewModel.filteredChannels.map(HomeContentItem::fromLiveStream)
    val movies = viewModel.filteredMovies.map(HomeContentItem::fromVodItem)
    val series = viewModel.filteredSeries.map(HomeContentItem::fromSeriesItem)

    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = viewModel::onSearch,
            placeholder = { Text("Buscar películas, series o canales") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Buscar") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 12.dp)) {
            // There is one chip per SearchFilter entry. Labels are looked up with getValue, so an
            // entry missing from filterLabels throws during composition.
            SearchFilter.entries.forEach { filter ->
                FilterChip(
                    selected = filter == selectedFilter,
                    onClick = { viewModel.updateFilter(filter) },
                    label = { Text(filterLabels.getValue(filter)) }
                )
            }
        }
        when {
            // Below 3 characters the hint shows whatever the lists hold. For example, "ab" (length
            // 2) shows the hint, while "abc" moves on to the empty-results check.
            query.length < 3 -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Escribe al menos 3 letras para buscar", color = Color.Gray)
            }
            channels.isEmpty() && movies.isEmpty() && series.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No se encontraron resultados", color = Color.Gray)
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                results("Canales en Vivo", channels, onItemClick)
                results("Películas", movies, onItemClick)
                results("Series", series, onItemClick)
            }
        }
    }
}

private val filterLabels = mapOf(
    SearchFilter.ALL to "Todo", SearchFilter.LIVE to "En Vivo", SearchFilter.MOVIES to "Películas", SearchFilter.SERIES to "Series"
)

/**
 * Adds one section to the grid: a header spanning the whole row, then one 150.dp card per item. An
 * empty list adds nothing, so no header appears without results.
 */
private fun LazyGridScope.results(
    header: String,
    items: List<HomeContentItem>,
    onItemClick: (HomeContentItem) -> Unit
) {
    if (items.isEmpty()) return
    item(span = { GridItemSpan(maxLineSpan) }) {
        Text(header, style = MaterialTheme.typography.titleLarge, color = Color.White, modifier = Modifier.padding(top = 8.dp))
    }
    // Keys join type and id with an underscore, so the same id under two different types stays
    // distinct. The same type and id appearing twice in one grid would give duplicate keys, which
    // lazy grids reject at runtime.
    items(items, key = { it.type + "_" + it.id }) { item ->
        ContentCard(item = item, cardWidth = 150.dp, onClick = { onItemClick(item) })
    }
}
