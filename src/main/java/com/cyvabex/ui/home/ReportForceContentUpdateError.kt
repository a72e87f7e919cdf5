/*
 * Ends a failed forced update. It clears the loading status and sets a fixed error message.
 */
package com.cyvabex.ui.home

internal fun reportForceContentUpdateError(model: HomeViewModel) {
    model._loadingStatus.value = null
    model._errorMessage.value = "Error al actualizar contenido."
}
