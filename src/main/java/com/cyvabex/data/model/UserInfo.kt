package com.cyvabex.data.model

import com.google.gson.annotations.SerializedName

/**
 * The panel's user_info; expirationDate is Unix seconds as text, "0" for no expiry.
 */
data class UserInfo(
    val username: String? = null,
    val password: String? = null,
    val message: String? = null,
    val auth: Int = 0,
    val status: String? = null,
    @SerializedName("exp_date") val expirationDate: String? = null,
    @SerializedName("is_trial") val isTrial: String? = null,
    @SerializedName("active_cons") val activeCons: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("max_connections") val maxConnections: String? = null
)
