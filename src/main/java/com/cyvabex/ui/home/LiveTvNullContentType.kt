/*
 * Content-type function that gives every item the same null type.
 */
package com.cyvabex.ui.home

internal val LiveTvNullContentType: (HomeContentItem) -> Any? = { null }
