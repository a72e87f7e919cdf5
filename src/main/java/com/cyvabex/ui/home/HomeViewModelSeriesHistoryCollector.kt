/*
 * Flow collector that writes each emitted series history list, unchanged, into the model's
 * _seriesHistory state.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.HistoryItem
import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelSeriesHistoryCollector(private val model: HomeViewModel) : FlowCollector<List<HistoryItem>> {
    override suspend fun emit( value: List<HistoryItem>) {
        model._seriesHistory.value = value
    }
}
