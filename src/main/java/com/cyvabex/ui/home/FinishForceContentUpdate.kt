/*
 * Ends a forced content update. It clears the loading status, saves the current time as the last
 * update time, then enriches the carousel content.
 */
package com.cyvabex.ui.home

internal suspend fun finishForceContentUpdate(model: HomeViewModel) {
    model._loadingStatus.value = null
    model.categoryPreferencesRepository.saveLastUpdateTime(System.currentTimeMillis())
    model.enrichCarouselContent()
}
