package com.cyvabex.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body of player_api.php without an action (the login).
 */
data class AuthResponse(
    @SerializedName("user_info") val userInfo: UserInfo? = null
)
