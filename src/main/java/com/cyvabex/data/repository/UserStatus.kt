/*
 * Models a user's access state: loading, an active trial with time left, an expired trial, a full
 * account or an authentication error.
 */
package com.cyvabex.data.repository

sealed class UserStatus {
    object Loading : UserStatus()
    data class Trial(val remainingMillis: Long) : UserStatus()
    object TrialExpired : UserStatus()
    object FullAccount : UserStatus()
    data class AuthError(val exception: Exception) : UserStatus()
}
