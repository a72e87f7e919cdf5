/*
 * Subclasses Gson's TypeToken to keep the List<ExclusiveEvent> type, which erasure would otherwise
 * lose.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.ExclusiveEvent
import com.google.gson.reflect.TypeToken

internal class HomeViewModelCheckAndGetExclusiveEventsType internal constructor() : TypeToken<List<ExclusiveEvent>>()
