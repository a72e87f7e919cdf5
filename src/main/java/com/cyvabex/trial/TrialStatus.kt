/*
 * Lists the four states that a trial check can report.
 */
package com.cyvabex.trial

enum class TrialStatus {
    ACTIVE,
    EXPIRED,
    NOT_STARTED,
    DEVICE_NOT_FOUND
}
