package com.cyvabex.data.model

/**
 * Body of get_vod_info.
 */
data class VodInfoResponse(
    val info: VodItem? = null
)
