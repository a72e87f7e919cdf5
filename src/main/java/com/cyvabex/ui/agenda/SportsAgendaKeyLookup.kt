package com.cyvabex.ui.agenda

// Maps a lazy list index to the key of the item at that position.
fun <T> SportsAgendaKeyLookup(key: (T) -> Any, items: List<T>): (Int) -> Any =
    { index -> key(items[index]) }
