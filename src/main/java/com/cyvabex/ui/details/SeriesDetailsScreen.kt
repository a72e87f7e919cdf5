/*
 * Draws the series details screen from a SeriesDetailsViewModel whose uiState is Loading, Error or
 * Success. Success hands the SeriesInfoResponse to SeriesDetailsContent, which reuses
 * DetailsHeader, DetailFact and FavoriteButton from the movie screen. Below the header it shows a
 * horizontal row of seasons, then the episodes of the selected season. The selected season lives
 * in local Compose state, so picking one changes which episodes are listed. Episode and play
 * clicks leave through onEpisodeClick with an id and a title.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.cyvabex.R
import com.cyvabex.data.model.Episode
import com.cyvabex.data.model.SeriesInfoResponse

/**
 * Fixed label for the play button in SeriesDetailsContent; the button itself always targets
 * firstEpisode, whichever season is selected.
 */
private val WatchEpisodeLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, null)
    Spacer(Modifier.width(8.dp))
    Text("Ver T1:E1", fontWeight = FontWeight.Bold)
}

private val BackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Regresar", tint = Color.White, modifier = Modifier.size(28.dp))
}

/** Series details: header, "Ver T1:E1", favourite, the seasons row and the selected season's episodes. */
@Composable
fun SeriesDetailsScreen(
    onEpisodeClick: (episodeId: String, episodeTitle: String) -> Unit,
    onBackClick: () -> Unit,
    viewModel: SeriesDetailsViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val isFavorite by viewModel.isFavorite.collectAsState()
    Box(Modifier.fillMaxSize()) {
        // Bound to a local val so the delegated uiState can be smart-cast to Error or Success
        // inside each branch.
        when (val state = uiState) {
            SeriesDetailsUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            is SeriesDetailsUiState.Error -> Text(state.message, color = Color.White, modifier = Modifier.align(Alignment.Center))
            is SeriesDetailsUiState.Success -> SeriesDetailsContent(state.seriesDetails, isFavorite, onEpisodeClick, viewModel::onToggleFavorite)
        }
        // Drawn after the state content so it stays on top and shows in all three states.
        IconButton(onClick = onBackClick, modifier = Modifier.align(Alignment.TopStart).padding(8.dp), content = BackIcon)
    }
}

@Composable
private fun SeriesDetailsContent(
    seriesDetails: SeriesInfoResponse,
    isFavorite: Boolean,
    onPlayEpisodeClicked: (streamId: String, title: String) -> Unit,
    onToggleFavorite: () -> Unit,
) {
    val info = seriesDetails.info
    // A null episodes map is treated as empty: no seasons, no episodes and a disabled play button.
    val episodes = seriesDetails.episodes.orEmpty()
    val seasons = episodes.keys.toList()
    // Remembered without keys, so the starting season comes from the first composition only. With
    // keys "1" and "2" it starts at "1"; with no seasons it falls back to "1", which then finds no
    // episodes.
    val selectedSeason = remember { mutableStateOf(seasons.firstOrNull() ?: "1") }
    val seasonEpisodes = episodes[selectedSeason.value].orEmpty()
    // First episode of the first season key in the map's iteration order, independent of
    // selectedSeason; null when there are no seasons or that list is empty, which disables the
    // play button.
    val firstEpisode = seasons.firstOrNull()?.let { episodes[it] }?.firstOrNull()
    AsyncImage(
        model = info.backdropPath?.firstOrNull() ?: info.cover,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        alpha = 0.3f,
        modifier = Modifier.fillMaxSize()
    )
    LazyColumn(contentPadding = PaddingValues(48.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            // Unlike the movie screen, the poster has no icon fallback, and a missing name shows
            // as an empty title.
            DetailsHeader(info.cover, info.name.orEmpty()) {
                DetailFact(R.string.details_genre, info.genre)
                DetailFact(R.string.details_cast, info.cast)
                info.releaseDate?.let { Text(it, color = Color.LightGray) }
                info.plot?.let { Text(it, color = Color.White) }
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The null check inside onClick repeats the enabled condition; a missing id or
                    // title is sent as an empty string.
                    Button(
                        onClick = { firstEpisode?.let { onPlayEpisodeClicked(it.id.orEmpty(), it.title.orEmpty()) } },
                        enabled = firstEpisode != null,
                        content = WatchEpisodeLabel
                    )
                    FavoriteButton(isFavorite, onToggleFavorite)
                }
            }
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // One item per season index; key, contentType and the item body are all built from
                // the same seasons list, and the body is also given selectedSeason.
                items(seasons.size, key = SeasonItemKey({ it }, seasons), contentType = SeasonContentType(SeasonNullKey, seasons)) { index ->
                    with(SeasonItemContent(seasons, selectedSeason)) { Content(index) }
                }
            }
        }
        // Episodes are direct items of the outer LazyColumn, so the whole page scrolls as one
        // list; the key lambda maps a missing episode id to an empty string.
        items(
            seasonEpisodes.size,
            key = EpisodeItemKey({ it.id.orEmpty() }, seasonEpisodes),
            contentType = EpisodeContentType(EpisodeNullKey, seasonEpisodes)
        ) { index ->
            with(EpisodeItemContent(seasonEpisodes, onPlayEpisodeClicked)) { Content(index) }
        }
    }
}

/** One episode: number and title; a click plays it. */
@Composable
internal fun EpisodeRow(episode: Episode, onClick: (episodeId: String, title: String) -> Unit) {
    Card(onClick = { onClick(episode.id.orEmpty(), episode.title.orEmpty()) }, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.PlayArrow, null)
            Spacer(Modifier.width(12.dp))
            // A missing episodeNum leaves only ". " before the title, and a missing title leaves
            // the number followed by ". " alone.
            Text("${episode.episodeNum ?: ""}. ${episode.title.orEmpty()}")
        }
    }
}
