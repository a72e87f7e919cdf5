package com.cyvabex.ui.agenda

// Maps a lazy list index to the content type of the item at that position.
fun <T> SportsAgendaContentTypeLookup(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index -> contentType(items[index]) }
