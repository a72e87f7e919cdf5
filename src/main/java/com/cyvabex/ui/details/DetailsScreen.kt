/*
 * Draws the movie details screen from a DetailsViewModel. It collects the details,
 * recommendations, loading and favourite flows as Compose state and lays them out in a Box. With
 * no details it shows a spinner while loading, or a fallback message otherwise. With details it
 * draws a faded backdrop and a scrolling list: header, facts, plot, play and favourite buttons,
 * then the recommendations. DetailsHeader, DetailFact and FavoriteButton are internal so the
 * series screen can reuse them, and the back button is drawn in every state.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.cyvabex.R
import com.cyvabex.data.model.VodItem

/**
 * Content slot for the play Button, kept as a top-level val so the same lambda instance is passed
 * on every recomposition instead of being built inline.
 */
private val PlayButtonLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(20.dp))
    Spacer(Modifier.width(8.dp))
    Text(text = stringResource(R.string.details_play), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
}

/**
 * Last list item: an empty 60 dp gap below the recommendations, added on top of the list's 48 dp
 * content padding.
 */
private val ItemSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(60.dp)) }

private val BackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Regresar al inicio", tint = Color.White, modifier = Modifier.size(28.dp))
}

/** Movie details: backdrop, poster, facts, plot, play, favourite, back and the similar titles. */
@Composable
fun DetailsScreen(
    onPlayClick: (vodId: String, title: String) -> Unit,
    onBackClick: () -> Unit,
    viewModel: DetailsViewModel = hiltViewModel()
) {
    val details by viewModel.details.collectAsState()
    // Left as a State object rather than read through by, so the whole State is handed to
    // RecommendationsItem below.
    val recommendations = viewModel.recommendations.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isFavorite by viewModel.isFavorite.collectAsState()
    val listState = rememberLazyListState()
    // A recommendation loads in place: back to the top for the new movie.
    LaunchedEffect(details?.streamId) { listState.scrollToItem(0) }

    Box(Modifier.fillMaxSize()) {
        // Copied to a local val because a delegated property cannot be smart-cast; after the null
        // check, movie is non-null for the whole else branch.
        val movie = details
        if (movie == null) {
            if (isLoading) CircularProgressIndicator(Modifier.align(Alignment.Center))
            else Text("Contenido no disponible", color = Color.White, modifier = Modifier.align(Alignment.Center))
        } else {
            // Backdrop at 30% opacity behind the list: the first element of backdropPath, or cover
            // when backdropPath is null or empty.
            AsyncImage(
                model = movie.backdropPath?.firstOrNull() ?: movie.cover,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                alpha = 0.3f,
                modifier = Modifier.fillMaxSize()
            )
            LazyColumn(state = listState, contentPadding = PaddingValues(48.dp), verticalArrangement = Arrangement.spacedBy(32.dp)) {
                item {
                    DetailsHeader(movie.cover ?: movie.streamIcon, movie.name) {
                        DetailFact(R.string.details_rating, movie.rating)
                        DetailFact(R.string.details_genre, movie.genre)
                        DetailFact(R.string.details_director, movie.director)
                        DetailFact(R.string.details_cast, movie.cast)
                        // Year wins over releaseDate, and nulls are dropped before joining: year Y
                        // and duration D give "Y  ·  D", only D gives "D", and with all three
                        // missing the line is an empty Text.
                        Text(listOfNotNull(movie.year ?: movie.releaseDate, movie.duration).joinToString("  ·  "), color = Color.LightGray)
                        movie.plot?.let { Text(it, color = Color.White) }
                        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            // streamId is turned into a String for the navigation callback,
                            // together with the movie name.
                            Button(onClick = { onPlayClick(movie.streamId.toString(), movie.name) }, content = PlayButtonLabel)
                            FavoriteButton(isFavorite, viewModel::onToggleFavorite)
                        }
                    }
                }
                item { RecommendationsItem(recommendations, viewModel) }
                item(content = ItemSpacer)
            }
        }
        // Drawn last in the Box so it sits above the backdrop and list, and outside the null check
        // so it also shows while loading and when nothing is available.
        IconButton(onClick = onBackClick, modifier = Modifier.align(Alignment.TopStart).padding(8.dp), content = BackIcon)
    }
}

/** Loads the clicked recommendation in place of the current movie. */
internal fun recommendationClick(viewModel: DetailsViewModel, item: VodItem): () -> Unit = { viewModel.loadNewContent(item.streamId) }

/** Poster beside the name and [content]; shared with the series details. */
@Composable
internal fun DetailsHeader(poster: String?, name: String, content: @Composable () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
        // Poster fixed at 220 dp wide with a 2:3 aspect ratio, so 330 dp tall, cropped and
        // rounded; the placeholder image is shown while loading and on error.
        AsyncImage(
            model = poster,
            contentDescription = name,
            placeholder = painterResource(R.drawable.placeholder_image),
            error = painterResource(R.drawable.placeholder_image),
            contentScale = ContentScale.Crop,
            modifier = Modifier.width(220.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(12.dp))
        )
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(name, style = MaterialTheme.typography.headlineLarge, color = Color.White, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/** "Label: value", left out when there is no value. */
@Composable
internal fun DetailFact(label: Int, value: String?) {
    // label is a string resource id; null, empty and blank values emit nothing at all, so a
    // missing fact leaves no extra spacing in the header column.
    if (!value.isNullOrBlank()) Text("${stringResource(label)}: $value", color = Color.White)
}

@Composable
internal fun FavoriteButton(isFavorite: Boolean, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick) {
        // Only the icon reflects isFavorite, filled or outlined; the label text stays the same in
        // both states and the click is passed straight through.
        Icon(if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.details_mark_as_favorite))
    }
}
