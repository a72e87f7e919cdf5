/*
 * Draws the season label text, bold only when this season equals the value in selectedSeason.
 * Reading that state makes the text recompose whenever the selection changes.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

/** Season number label for a TextButton row. */
internal class SeasonLabel(
    private val season: String,
    private val selectedSeason: MutableState<String>,
) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = "Temporada $season",
            fontWeight = if (selectedSeason.value == season) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
