/*
 * Lists what the user has watched, split into movies, series and live, with each section in its
 * own LazyColumn item built by a helper class. History is fetched when the screen enters
 * composition. The view model's flows then choose between a spinner, an empty message and the
 * sections.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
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
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.ui.theme.brandAccent

@Composable
fun HistoryScreen(
    onItemClicked: (WatchProgress) -> Unit,
    viewModel: HistoryViewModel = hiltViewModel()
) {
    // Keyed on the view model, so the fetch runs once per view model instance and not on each
    // recomposition.
    LaunchedEffect(viewModel) { viewModel.fetchHistory() }
    val isLoading by viewModel.isLoading.collectAsState()
    // These three keep the State holders instead of delegating with by, because the item helpers
    // take the State itself. Reads here go through .value.
    val moviesHistory = viewModel.moviesHistory.collectAsState()
    val seriesHistory = viewModel.seriesHistory.collectAsState()
    val liveHistory = viewModel.liveHistory.collectAsState()

    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        Text("Historial", style = MaterialTheme.typography.headlineMedium, color = Color.White)
        Box(modifier = Modifier.fillMaxSize().padding(top = 16.dp), contentAlignment = Alignment.Center) {
            when {
                // Loading wins over content. The empty text shows only when all three lists are
                // empty, and each section below is added only when its own list has entries.
                isLoading -> CircularProgressIndicator(color = brandAccent)
                moviesHistory.value.isEmpty() && seriesHistory.value.isEmpty() && liveHistory.value.isEmpty() ->
                    Text("Todavía no has visto nada", color = Color.Gray)
                else -> LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(24.dp)) {
                    if (moviesHistory.value.isNotEmpty()) item { HistoryScreenMoviesItem(onItemClicked, moviesHistory, viewModel).Item(this) }
                    if (seriesHistory.value.isNotEmpty()) item { HistoryScreenSeriesItem(onItemClicked, seriesHistory, viewModel).Item(this) }
                    if (liveHistory.value.isNotEmpty()) item { HistoryScreenLiveHistoryItem(onItemClicked, liveHistory, viewModel).Item(this) }
                }
            }
        }
    }
}
