/*
 * Maps an index to the live row's key by applying key to items[index].
 */
package com.cyvabex.ui.history

internal class LiveHistoryRowKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
