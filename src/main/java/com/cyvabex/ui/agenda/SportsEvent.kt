package com.cyvabex.ui.agenda

import com.cyvabex.ui.home.HomeContentItem
import java.time.LocalTime

/**
 * One agenda entry built from a live stream whose name contains a start time; status is recomputed
 * from startTime every minute.
 */
data class SportsEvent(
    val originalItem: HomeContentItem,
    val cleanName: String,       // Evento extraído ("Lakers vs Warriors")
    val startTime: LocalTime,    // Hora de inicio
    val status: EventStatus,     // LIVE, UPCOMING, FINISHED
    val categoryName: String     // Nombre de la categoría de origen ("NBA HD")
)
