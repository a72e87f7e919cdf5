/*
 * Takes each history list the flow emits and writes it to the view model's live history. Each new
 * list replaces the previous one.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.HistoryItem
import kotlinx.coroutines.flow.FlowCollector

class HistoryCollector(private val model: HomeViewModel) : FlowCollector<List<HistoryItem>> {
    override suspend fun emit(list: List<HistoryItem>) {
        model._liveHistory.value = list
    }
}
