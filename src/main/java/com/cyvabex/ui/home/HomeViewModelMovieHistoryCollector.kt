/*
 * Flow collector that writes each emitted movie history list, unchanged, into the model's
 * _movieHistory state.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.HistoryItem
import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelMovieHistoryCollector(private val model: HomeViewModel) : FlowCollector<List<HistoryItem>> {
    override suspend fun emit( value: List<HistoryItem>) {
        model._movieHistory.value = value
    }
}
