/*
 * Names each sync stage with its Spanish status message text.
 */
package com.cyvabex.ui.home

enum class SyncStage(val message: String) {
    LIVE("Cargando Canales en Vivo..."),
    MOVIES("Cargando Películas..."),
    SERIES("Cargando Series..."),
    FINISHING("Finalizando...")
}
