/*
 * Sports agenda screen and its event cards. SportsAgendaScreen reads live events, a timeline map
 * and a loading flag from SportsAgendaViewModel. It shows a spinner, an empty message, or one lazy
 * list with an optional live section followed by the day's schedule, one entry per timeline key.
 * LiveSportsCard and UpcomingSportsCard each draw a single SportsEvent, and EventLogo loads the
 * event image with one ball drawable standing in while loading, on error and for a missing URL.
 */
package com.cyvabex.ui.agenda

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.cyvabex.R
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.theme.brandAccent
import java.time.format.DateTimeFormatter

/**
 * Formats times as 24-hour hours and minutes, e.g. a quarter past nine at night as 21:15;
 * internal, so it is visible across the module.
 */
internal val timelineFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

@Composable
fun SportsAgendaScreen(
    onItemClicked: (HomeContentItem) -> Unit,
    viewModel: SportsAgendaViewModel = hiltViewModel()
) {
    // Each flow is collected as Compose state, so every new emission recomposes the screen.
    val live by viewModel.liveEvents.collectAsState()
    val timeline by viewModel.timelineEvents.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        Text("Agenda Deportiva", style = MaterialTheme.typography.headlineMedium, color = Color.White)
        Box(modifier = Modifier.fillMaxSize().padding(top = 16.dp), contentAlignment = Alignment.Center) {
            // Loading takes priority: while isLoading is true the lists stay hidden even if they
            // already hold data.
            when {
                isLoading -> CircularProgressIndicator(color = brandAccent)
                // Requires both to be empty; either one alone is enough to show the list.
                live.isEmpty() && timeline.isEmpty() ->
                    Text("No hay eventos en la agenda", color = Color.Gray)
                else -> {
                    // Copied to a list so index-based items can read each entry's key and value by
                    // position; the order is the map's own iteration order.
                    val slots = timeline.entries.toList()
                    LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (live.isNotEmpty()) {
                            item { SectionTitle("En Vivo Ahora") }
                            // Keys come from each live event's originalItem.id; LazyColumn
                            // requires every key in the list to be unique, so ids must not repeat
                            // among live events or equal a timeline key's string.
                            items(
                                count = live.size,
                                key = SportsAgendaKeyLookup({ it.originalItem.id }, live),
                                contentType = SportsAgendaContentTypeLookup(SportsAgendaDefaultContentType, live)
                            ) { index -> Content(live, index, onItemClicked) }
                            // agendaSectionSpacer is composed as the entry that ends the live
                            // section and, like the live title, appears only when live events
                            // exist.
                            item(content = agendaSectionSpacer)
                        }
                        // The schedule title is shown whenever this branch runs, even if the
                        // timeline is empty and only live events exist.
                        item { SectionTitle("Programación de Hoy") }
                        // One entry per timeline slot, keyed by the slot key's string form, so two
                        // keys with the same toString must not occur.
                        items(count = slots.size, key = SportsAgendaKeyLookup({ it.key.toString() }, slots)) { index ->
                            Content(slots[index].key, slots[index].value, onItemClicked)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) =
    Text(text, style = MaterialTheme.typography.titleLarge, color = Color.White, modifier = Modifier.padding(vertical = 8.dp))

/**
 * Card of fixed 300 dp width; matchParentSize lets the overlay column set the card's height while
 * the drawable only covers it.
 */
@Composable
fun LiveSportsCard(event: SportsEvent, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.width(300.dp)) {
        Box {
            Image(
                painter = painterResource(R.drawable.cancha),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize()
            )
            // White text sits on black at 60% opacity over the field image.
            Column(modifier = Modifier.background(Color.Black.copy(alpha = 0.6f)).padding(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "EN VIVO", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.background(Color.Red, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                    // startTime goes through timelineFormatter, so a 20:30 start shows as 20:30.
                    Text(event.startTime.format(timelineFormatter), color = Color.White, style = MaterialTheme.typography.labelMedium)
                }
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 8.dp)) {
                    EventLogo(event, 48)
                    Column(modifier = Modifier.padding(start = 12.dp)) {
                        Text(event.cleanName, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text(event.categoryName, color = Color.LightGray, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                    }
                }
            }
        }
    }
}

/**
 * Schedule card whose width comes from the caller's modifier, unlike the fixed-width live card.
 */
@Composable
fun UpcomingSportsCard(event: SportsEvent, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(12.dp)) {
            EventLogo(event, 40)
            // weight(1f) gives the texts the width left after the logo and status label, so a long
            // name is cut with an ellipsis instead of pushing the label out.
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(event.cleanName, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(event.categoryName, color = Color.LightGray, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
            // The when is an expression without else, so it covers every EventStatus value and a
            // new status needs a branch here.
            val (label, color) = when (event.status) {
                EventStatus.LIVE -> "EN VIVO" to Color.Red
                EventStatus.UPCOMING -> "Próximamente" to brandAccent
                EventStatus.FINISHED -> "Finalizado" to Color.Gray
            }
            Text(label, color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * Coil shows the ball drawable while loading, when the load fails and when imageUrl is null;
 * sizeDp is 48 on live cards and 40 on schedule cards.
 */
@Composable
private fun EventLogo(event: SportsEvent, sizeDp: Int) = AsyncImage(
    model = event.originalItem.imageUrl,
    contentDescription = null,
    placeholder = painterResource(R.drawable.balonsoccer),
    error = painterResource(R.drawable.balonsoccer),
    fallback = painterResource(R.drawable.balonsoccer),
    contentScale = ContentScale.Fit,
    modifier = Modifier.size(sizeDp.dp)
)
