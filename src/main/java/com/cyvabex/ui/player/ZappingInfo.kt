/*
 * Holds a name, an optional logo URL and a visibility flag, hidden by default.
 */
package com.cyvabex.ui.player

data class ZappingInfo(
    val name: String,
    val logoUrl: String?,
    val isVisible: Boolean = false
)
