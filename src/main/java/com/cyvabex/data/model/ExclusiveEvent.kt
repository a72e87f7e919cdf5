package com.cyvabex.data.model

/**
 * One entry of the Remote Config JSON list "exclusivo_url".
 */
data class ExclusiveEvent(
    val id: String = "",
    val title: String = "",
    val streamUrl: String = "",
    val coverUrl: String? = null,
    val logoUrl: String? = null
)
