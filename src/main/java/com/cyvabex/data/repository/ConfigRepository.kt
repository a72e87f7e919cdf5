package com.cyvabex.data.repository

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Gestiona la obtención de la configuración dinámica desde Firebase Remote Config.
 */
@Singleton
class ConfigRepository @Inject constructor(
    private val remoteConfig: FirebaseRemoteConfig
) {

    init {
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            // El intervalo mínimo entre peticiones es de 1 hora.
            minimumFetchIntervalInSeconds = 3600
        })
    }

    suspend fun fetchAndActivate(): Boolean {
        // Returns false on any failure instead of throwing, so callers carry on with the values
        // already active.
        return try {
            // Descarga los nuevos valores y los activa de inmediato.
            remoteConfig.fetch().await()
            // Values fetched here stay inactive until activate succeeds. If fetch fails, this call
            // is skipped and the values already active stay in use.
            remoteConfig.activate().await()
            true
        } catch (e: Throwable) {
            // En caso de caída de red u otro error, se usan los últimos valores cacheados localmente.
            false
        }
    }

    fun getAvailableXtreamUrls(): List<String> {
        // The order of the result is xtream_url, xtream_url1, xtream_url2. Blank keys are left
        // out, so the list can be empty.
        val url0 = remoteConfig.getString("xtream_url").takeIf { it.isNotBlank() }
        val url1 = remoteConfig.getString("xtream_url1").takeIf { it.isNotBlank() }
        val url2 = remoteConfig.getString("xtream_url2").takeIf { it.isNotBlank() }

        // Filtramos las nulas o vacías.
        return listOfNotNull(url0, url1, url2)
    }

    fun getMaxConnections(): Int {
        // A key that is missing or set to zero or less reads as zero or less, so the default 3 is
        // used.
        val maxConex = remoteConfig.getLong("max_conex").toInt()
        return if (maxConex > 0) maxConex else 3 // default: 3
    }

    fun getHistoryLimit(): Long {
        val limit = remoteConfig.getLong("history_limit")
        return if (limit > 0) limit else 40L // default: 40
    }

    fun getContinueWatchingLimit(): Long {
        val limit = remoteConfig.getLong("continue_watching_limit")
        return if (limit > 0) limit else 20L // default: 20
    }

    fun getFavoritesLimit(): Long {
        val limit = remoteConfig.getLong("favorites_limit")
        return if (limit > 0) limit else 50L // default: 50
    }

    // Demo
    fun getDemoUser(): String {
        return remoteConfig.getString("demo_user")
    }

    fun getDemoPass(): String {
        return remoteConfig.getString("demo_pass")
    }

    // UI
    fun getAppLogoUrl(): String {
        return remoteConfig.getString("app_logo")
    }

    fun getLoginBackgroundUrl(): String {
        return remoteConfig.getString("login_fondo")
    }

    fun getHomeBackgroundUrl(): String {
        return remoteConfig.getString("home_fondo")
    }

    fun getLoginText(): String {
        return remoteConfig.getString("login_text")
    }

    fun getTrialDurationHours(): Long {
        // Zero or negative hours, including a missing key, give 4 hours.
        val hours = remoteConfig.getLong("trial_time")
        return if (hours > 0) hours else 4L // 4 horas por defecto de demo
    }

    fun getTrialStatus(): Int {
        // There is no fallback here. A missing key gives 0, which callers cannot tell apart from a
        // value set to 0.
        return remoteConfig.getLong("trial_status").toInt()
    }

    /**
     * Palabras clave para detectar categorías que deben ir a la Agenda de eventos.
     * Si Firebase no devuelve un JSON array válido y no vacío, se usan estas por defecto.
     */
    fun getAgendaKeywords(): List<String> {
        val raw = remoteConfig.getString("event_category_keywords")
        if (raw.isBlank()) return defaultAgendaKeywords()
        return try {
            // Throws when the text is not a JSON array, which leads to the defaults. Elements that
            // are not strings are turned into text. Entries that are only spaces are dropped, so
            // ["  ", ""] also gives the defaults.
            val arr = JSONArray(raw)
            (0 until arr.length())
                .map { arr.optString(it).trim() }
                .filter { it.isNotEmpty() }
                .takeIf { it.isNotEmpty() }
                ?: defaultAgendaKeywords()
        } catch (_: Exception) {
            defaultAgendaKeywords()
        }
    }

    private fun defaultAgendaKeywords(): List<String> = listOf(
        "evento",
        "eventos",
        "deporte",
        "deportes",
        "deportivo",
        "deportivos",
        "sports",
    )
}
