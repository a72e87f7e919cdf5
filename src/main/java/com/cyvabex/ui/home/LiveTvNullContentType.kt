package com.cyvabex.ui.home

/**
 * Gives every item the same null content type, so all items share one type.
 */
private val LiveTvNullContentType: (HomeContentItem) -> Any? = { null }
