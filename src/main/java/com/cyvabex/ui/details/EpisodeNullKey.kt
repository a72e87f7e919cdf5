/*
 * A function that ignores its argument and always returns null.
 */
package com.cyvabex.ui.details

internal object EpisodeNullKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
