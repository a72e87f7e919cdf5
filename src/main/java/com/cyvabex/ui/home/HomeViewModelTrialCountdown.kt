/*
 * Publishes the time left until endTimeSeconds (epoch seconds) as HH:MM:SS each second while the
 * scope is active; once it reaches zero it logs out, clears credentials, sets the logout trigger
 * and stops.
 */
package com.cyvabex.ui.home

import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Updates the remaining trial time every second; on expiry logs out and triggers logout.
internal class HomeViewModelTrialCountdown(
    private val endTimeSeconds: Long,
    private val model: HomeViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            val now = System.currentTimeMillis() / 1000
            val remaining = endTimeSeconds - now
            if (remaining <= 0) {
                model._trialTimeRemaining.value = "00:00:00"
                model._expirationDate.value = "Expirado"
                model.authRepository.logout()
                model.sessionManager.clearCredentials()
                model._logoutTrigger.value = true
                break
            }
            // Hours are not wrapped at 24: remaining 3725 gives 1, 2 and 5, shown as "01:02:05".
            val h = remaining / 3600
            val m = (remaining % 3600) / 60
            val s = remaining % 60
            model._trialTimeRemaining.value =
                String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s)
            delay(1000)
        }
    }
}
