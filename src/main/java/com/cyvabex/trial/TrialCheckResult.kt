/*
 * Pairs a trial status with the milliseconds left, which default to zero.
 */
package com.cyvabex.trial

data class TrialCheckResult(
    val status: TrialStatus,
    val remainingMillis: Long = 0L
)
