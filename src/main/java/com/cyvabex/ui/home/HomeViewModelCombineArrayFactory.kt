package com.cyvabex.ui.home

import kotlinx.coroutines.flow.Flow

/**
 * One slot per source flow, in the same order as flows.
 */
internal class HomeViewModelCombineArrayFactory(
    private val flows: Array<Flow<*>>,
) : () -> Array<Any?> {
    // combineInternal calls this to allocate the array of latest values.
    override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
