package com.cyvabex.ui.agenda

// Default content type for lazy list items: no type.
val SportsAgendaDefaultContentType: (Any?) -> Nothing?
    get() = { null }
