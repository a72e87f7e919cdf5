/*
 * Draws one time slot of the sports agenda timeline: a time label on the left and, beside it, a
 * column of upcoming event cards scheduled at that time. Clicking a card hands that event's
 * originalItem to the caller, so navigation happens outside this composable.
 */
package com.cyvabex.ui.agenda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.theme.brandAccent

import java.time.LocalTime

/**
 * Overloads the per-index Content in the same package; the two are told apart by their parameters.
 */
@Composable
fun LazyItemScope.Content(
    time: LocalTime,
    eventsAtTime: List<SportsEvent>,
    onItemClicked: (HomeContentItem) -> Unit
) {
    // The label's text pattern comes entirely from timelineFormatter.
    val timeStr = time.format(timelineFormatter)

    // Because the label is fixed at 72dp and the column takes the remaining width through
    // weight(1f), card columns line up across all time rows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Time label
        Text(
            text = timeStr,
            modifier = Modifier
                .width(72.dp)
                .padding(top = 12.dp),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Black,
            color = brandAccent
        )

        // Vertical events column at this specific time
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // An empty list still draws the time label and bottom padding, with an empty column
            // beside it.
            eventsAtTime.forEach { event ->
                UpcomingSportsCard(
                    event = event,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { onItemClicked(event.originalItem) }
                )
            }
        }
    }
}
