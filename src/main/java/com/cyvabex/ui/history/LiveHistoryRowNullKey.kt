package com.cyvabex.ui.history

// Default content type lambda: no item declares a content type.
internal object LiveHistoryRowNullKey : (Any) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any): Nothing? = null
}
