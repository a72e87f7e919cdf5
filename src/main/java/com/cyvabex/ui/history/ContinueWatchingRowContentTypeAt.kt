/*
 * Turns a per-item content-type function into a per-index one by looking up items[index]; the
 * index must lie within items.
 */
package com.cyvabex.ui.history

internal class ContinueWatchingRowContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
