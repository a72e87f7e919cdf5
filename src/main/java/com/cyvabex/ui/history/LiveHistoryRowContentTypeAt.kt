/*
 * Maps an index to the live row's content type by applying contentType to items[index]; the index
 * must be in range.
 */
package com.cyvabex.ui.history

internal class LiveHistoryRowContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
