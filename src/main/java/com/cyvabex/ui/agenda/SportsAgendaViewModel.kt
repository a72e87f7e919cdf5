/*
 * Builds a sports agenda from live streams. On creation it loads the "live" categories and keeps
 * those whose accent-stripped, lowercased name contains a configured keyword. It then fetches each
 * kept category's streams and turns every stream name with a usable time into a SportsEvent.
 * updateEventStatuses sets each event's status against the device clock once after loading, then
 * again at each minute boundary from a second coroutine. Both coroutines share rawEvents, and
 * every pass republishes the live list and the time-grouped timeline from it.
 */
package com.cyvabex.ui.agenda

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.ui.home.HomeContentItem
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.Normalizer
import java.time.LocalTime
import java.util.Locale
import java.util.SortedMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class SportsAgendaViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    private val configRepository: ConfigRepository
) : ViewModel() {

    // Estados
    private val _liveEvents = MutableStateFlow<List<SportsEvent>>(emptyList())
    val liveEvents: StateFlow<List<SportsEvent>> = _liveEvents.asStateFlow()

    private val _timelineEvents = MutableStateFlow<SortedMap<LocalTime, List<SportsEvent>>>(sortedMapOf())
    val timelineEvents: StateFlow<SortedMap<LocalTime, List<SportsEvent>>> = _timelineEvents.asStateFlow()

    // Estado de carga
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Holds parsed events with a placeholder UPCOMING status. It stays empty until loading
     * finishes, so clock ticks before then publish nothing.
     */
    private var rawEvents: List<SportsEvent> = emptyList()

    // REGEX Y HELPERS
    private val timeRegex = Regex("""(\d{1,2})[:.](\d{2})\s*([aApP][mM])?""")
    private val datePrefixRegex = Regex("""^\d{1,2}[/-]\d{1,2}\s*""")
    private val sportPrefixRegex = Regex("""^(?i)(Soccer|Basketball|Tennis|Baseball|Football|Hockey)\s*""")
    private val cleanEdgesRegex = Regex("""^[-:\s]+|[-:\s]+$""")
    private val diacriticsRegex = "\\p{InCombiningDiacriticalMarks}+".toRegex()

    /**
     * NFD splits accented letters into a base letter plus a combining mark, and the regex deletes
     * the marks, so "Fútbol" becomes "Futbol".
     */
    private fun removeAccents(str: String): String {
        val nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)
        return diacriticsRegex.replace(nfdNormalizedString, "")
    }

    init {
        loadAgenda()
        startClockSync()
    }

    private fun loadAgenda() {
        // A failed load ends the loading state instead of leaving it on.
        viewModelScope.launch(CoroutineExceptionHandler { _, e ->
            Log.e("SportsAgendaViewModel", "Error loading agenda", e)
            _isLoading.value = false
        }) {
            _isLoading.value = true // 1. Inicia carga
            val allCategories = contentRepository.getCategories("live")

            // Carga las palabras clave desde la configuración.
            val keywords = configRepository.getAgendaKeywords().map { removeAccents(it).lowercase() }

            val validCategories = allCategories.filter { cat ->
                val catName = removeAccents(cat.categoryName).lowercase()
                // Usa las palabras clave de la configuración.
                keywords.any { keyword -> catName.contains(keyword) }
            }

            val tempList = mutableListOf<SportsEvent>()

            for (cat in validCategories) {
                // Streams are fetched one category at a time, in sequence, inside the same
                // coroutine.
                val streams = contentRepository.getLiveStreams(cat.categoryId)

                streams.forEach { stream ->
                    val parsedData = parseEvent(stream.name)
                    if (parsedData != null) {
                        val (cleanTime, title) = parsedData

                        val item = HomeContentItem(
                            id = stream.streamId.toString(),
                            title = stream.name,
                            imageUrl = stream.streamIcon,
                            type = "live",
                            categoryId = cat.categoryId
                        )

                        tempList.add(SportsEvent(item, title, cleanTime, EventStatus.UPCOMING, cat.categoryName))
                    }
                }
            }

            // rawEvents is replaced in one assignment after every category is read, so a clock
            // tick during loading still sees the previous list.
            rawEvents = tempList
            updateEventStatuses()

            _isLoading.value = false // 2. Termina carga
        }
    }

    private fun parseEvent(rawName: String): Pair<LocalTime, String>? {
        val match = timeRegex.find(rawName) ?: return null

        val hourStr = match.groups[1]?.value ?: return null
        val minuteStr = match.groups[2]?.value ?: return null

        // Grupo 3: AM/PM opcional
        val meridiemStr = match.groups[3]?.value?.uppercase()

        var hour = hourStr.toIntOrNull() ?: return null
        var minute = minuteStr.toIntOrNull() ?: return null

        // Conversión AM/PM a formato 24h
        if (meridiemStr == "PM" && hour < 12) hour += 12
        if (meridiemStr == "AM" && hour == 12) hour = 0

        // An hour like 25 or a minute above 59 drops the whole stream rather than clamping the
        // value.
        if (hour !in 0..23 || minute !in 0..59) return null

        // Limpieza estricta del título
        var title = rawName.removeRange(match.range).toString()
        title = title.replace(datePrefixRegex, "")
        title = title.replace(sportPrefixRegex, "")
        title = title.replace(cleanEdgesRegex, "")
        title = title.trim()

        // If cleaning strips everything, the full raw name is used so the title is never blank.
        if (title.isEmpty()) title = rawName

        return Pair(LocalTime.of(hour, minute), title)
    }

    private fun updateEventStatuses() {
        if (rawEvents.isEmpty()) return
        val now = LocalTime.now()
        val updatedEvents = rawEvents.map { event ->
            val start = event.startTime
            // plusHours wraps past midnight, so a 23:00 start gives a 01:00 end, which the first
            // branch below detects.
            val end = start.plusHours(2) // Asumimos 2h duración

            val status = when {
                end.isBefore(start) -> { // Caso borde: evento cruza medianoche
                    // With start 23:00 and end 01:00, both 23:30 and 00:30 count as LIVE, while
                    // 12:00 counts as UPCOMING.
                    if (now.isAfter(start) || now.isBefore(end)) EventStatus.LIVE
                    else if (now.isBefore(start)) EventStatus.UPCOMING
                    else EventStatus.FINISHED
                }
                (now.isAfter(start) && now.isBefore(end)) || now == start -> EventStatus.LIVE
                now.isBefore(start) -> EventStatus.UPCOMING
                else -> EventStatus.FINISHED
            }
            event.copy(status = status)
        }
        // Only LIVE events go to liveEvents. The timeline keeps every status, keyed by ascending
        // start time, and events with the same time share one list in load order.
        _liveEvents.value = updatedEvents.filter { it.status == EventStatus.LIVE }
        _timelineEvents.value = updatedEvents
            .groupBy { it.startTime }
            .toSortedMap()
    }

    private fun startClockSync() {
        viewModelScope.launch {
            while (isActive) {
                val now = LocalTime.now()
                // At 10:15:42.300 the delay is 18000 − 300 = 17700 ms, which lands near 10:16:00.
                // The 1000 ms floor prevents a near-zero wait right at a minute boundary.
                val delaySeconds = 60 - now.second
                // Espera hasta el siguiente minuto (mínimo 1 segundo)
                delay(((delaySeconds * 1000L) - (now.nano / 1000000L)).coerceAtLeast(1000L))
                updateEventStatuses()
            }
        }
    }
}
