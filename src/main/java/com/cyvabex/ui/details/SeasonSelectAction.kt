/*
 * Click action that stores its season in the shared selectedSeason state when invoked.
 */
package com.cyvabex.ui.details

import androidx.compose.runtime.MutableState

/** Selects a season. */
internal class SeasonSelectAction(
    private val season: String,
    private val selectedSeason: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedSeason.value = season
    }
}
