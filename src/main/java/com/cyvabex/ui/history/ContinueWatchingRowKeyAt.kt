/*
 * Turns a per-item key function into a per-index one by applying key to items[index].
 */
package com.cyvabex.ui.history

internal class ContinueWatchingRowKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
