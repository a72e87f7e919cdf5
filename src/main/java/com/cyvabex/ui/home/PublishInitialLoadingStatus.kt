/*
 * Sets the view model's loading status to the given initial-load status.
 */
package com.cyvabex.ui.home

internal fun publishInitialLoadingStatus(model: HomeViewModel, status: LoadingStatus) {
    model._loadingStatus.value = status
}
