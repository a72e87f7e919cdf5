/*
 * Renders one season as a TextButton whose click writes that season into the shared selectedSeason
 * state. The same state drives the button's colors, border and label weight, so every button
 * restyles when the selection changes.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyvabex.ui.theme.brandAccent

internal class SeasonItemContent(
    private val items: List<String>,
    private val selectedSeason: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val season = items[index]
        // The selected season gets a tinted brandAccent background, brandAccent text and no
        // border. Other seasons get a transparent background, dimmed white text and a thin white
        // outline.
        TextButton(
            onClick = remember(season) { SeasonSelectAction(season, selectedSeason) },
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.textButtonColors(
                containerColor = if (selectedSeason.value == season)
                    brandAccent.copy(alpha = 0.2f) else Color.Transparent,
                contentColor = if (selectedSeason.value == season)
                    brandAccent else Color.White.copy(alpha = 0.7f),
            ),
            border = if (selectedSeason.value != season)
                BorderStroke(1.dp, Color.White.copy(alpha = 0.3f)) else null,
        ) {
            // SeasonLabel reads the same state, so its bold weight changes in step with the button
            // styling.
            with(SeasonLabel(season, selectedSeason)) { Content() }
        }
    }
}
