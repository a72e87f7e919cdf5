/*
 * Shows the settings screen from SettingsViewModel flows: account and trial data, content-update
 * options, category visibility and a parental PIN section. User actions go straight to view model
 * methods. Two one-shot signals come back as boolean flows, logoutComplete and updateRequested,
 * and LaunchedEffects turn them into the onLogout and onForceUpdate callbacks. Small private
 * helpers share the heading, text line, PIN field, switch row and chip row styling, and
 * formatExpiry turns the account's expiry field into a short date.
 */
package com.cyvabex.ui.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.cyvabex.ui.theme.brandAccent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** onLogout: go to "login" with the back stack cleared; onForceUpdate: HomeViewModel.forceContentUpdate(). */
@Composable
fun SettingsScreen(
    onLogout: () -> Unit,
    onForceUpdate: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val userInfo by viewModel.userInfo.collectAsState()
    val trialTimeRemaining by viewModel.trialTimeRemaining.collectAsState()
    val logoutComplete by viewModel.logoutComplete.collectAsState()
    val updateRequested by viewModel.updateRequested.collectAsState()
    val lastUpdateDate by viewModel.lastUpdateDate.collectAsState()
    val interval by viewModel.autoUpdateIntervalHours.collectAsState()
    val selectedType by viewModel.selectedCategoryType.collectAsState()
    val categories by viewModel.categoryPreferences.collectAsState()
    val sortByRecent by viewModel.sortContentByRecent.collectAsState()
    val liveFormat by viewModel.liveStreamFormat.collectAsState()
    val homeBackground by viewModel.isHomeBackgroundEnabled.collectAsState()
    val unlocked by viewModel.isMasterUnlocked.collectAsState()
    val updateUrl by viewModel.updateUrl.collectAsState()
    val context = LocalContext.current

    // The flag is not reset here, so onLogout runs each time logoutComplete changes to true.
    LaunchedEffect(logoutComplete) { if (logoutComplete) onLogout() }
    // After onForceUpdate the request is acknowledged through onUpdateRequestHandled. When the
    // flag falls back to false the effect reruns and does nothing, which lets a later request fire
    // again.
    LaunchedEffect(updateRequested) {
        if (updateRequested) {
            onForceUpdate()
            viewModel.onUpdateRequestHandled()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Ajustes", style = MaterialTheme.typography.headlineMedium, color = Color.White)

        Section("Cuenta")
        userInfo?.let { info ->
            Line("Usuario: ${info.username ?: ""}")
            Line("Estado: ${info.status ?: ""}")
            // The local copy makes the null check smart-cast. A non-null value marks a trial
            // account and replaces the expiry and connection lines.
            val remaining = trialTimeRemaining
            if (remaining != null) {
                // Only the exact string "Expirado" is shown as expired; any other value is
                // appended after "La prueba termina".
                Line(if (remaining == "Expirado") "Prueba: Expirado" else "La prueba termina $remaining")
            } else {
                Line("Vence: ${formatExpiry(info.expirationDate)}")
                // Missing counts show as "0"; for example, null active connections with 2 allowed
                // gives "Conexiones: 0 / 2".
                Line("Conexiones: ${info.activeCons ?: "0"} / ${info.maxConnections ?: "0"}")
            }
        }
        Button(onClick = viewModel::onLogoutClicked) { Text("Cerrar sesión") }
        updateUrl?.let { url ->
            Line("Hay una nueva versión de la aplicación")
            // The URL is opened with ACTION_VIEW. startActivity throws if no installed app can
            // handle it.
            Button(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }) { Text("Actualizar aplicación") }
        }

        Section("Contenido")
        Line("Última actualización: $lastUpdateDate")
        Button(onClick = viewModel::onUpdateContentClicked) { Text("Actualizar contenido ahora") }
        Line("Actualización automática")
        // Values are hours. A chip is selected only when its value equals interval, so a stored
        // value outside 6, 12, 24 and 48 leaves every chip unselected.
        Choices(listOf(6, 12, 24, 48).map { it to "Cada $it h" }, interval, viewModel::onUpdateIntervalSelected)
        SwitchRow("Ordenar por más recientes", sortByRecent, viewModel::setSortContentByRecent)
        SwitchRow("Fondo en la pantalla de inicio", homeBackground, viewModel::setHomeBackgroundEnabled)
        Line("Formato de canales en vivo")
        Choices(listOf("m3u8" to "M3U8", "ts" to "TS"), liveFormat, viewModel::setLiveStreamFormat)

        Section("Categorías visibles")
        // The type chips choose which kind of category the view model lists. The switches below
        // show whatever categoryPreferences holds at the moment, each passing its own id and type
        // back.
        Choices(listOf("live" to "En Vivo", "movie" to "Películas", "series" to "Series"), selectedType, viewModel::selectCategoryType)
        categories.forEach { pref ->
            SwitchRow(pref.categoryName, pref.isVisible) { viewModel.toggleCategoryVisibility(pref.categoryId, it, pref.type) }
        }

        Section("Control parental")
        ParentalControl(unlocked, viewModel)
    }
}

@Composable
private fun ParentalControl(unlocked: Boolean, viewModel: SettingsViewModel) {
    // All four values are local remember state, so they are lost when ParentalControl leaves
    // composition.
    var pin by remember { mutableStateOf("") }
    var oldPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    if (unlocked) {
        Line("Contenido para adultos desbloqueado")
        OutlinedButton(onClick = viewModel::lockContentImmediate) { Text("Bloquear") }
    } else {
        PinField("PIN", pin) { pin = it }
        // The PIN field is cleared after every attempt, right or wrong. A correct PIN also clears
        // any earlier message.
        Button(onClick = {
            val ok = viewModel.checkPin(pin)
            if (ok) viewModel.unlockContent()
            message = if (ok) null else "PIN incorrecto"
            pin = ""
        }) { Text("Desbloquear") }
    }
    // Changing the PIN is offered whether content is locked or not, but requires the current PIN.
    // The new PIN is passed on as typed, with no length or format check here.
    PinField("PIN actual", oldPin) { oldPin = it }
    PinField("PIN nuevo", newPin) { newPin = it }
    Button(onClick = {
        val ok = viewModel.checkPin(oldPin)
        if (ok) viewModel.updatePin(newPin)
        message = if (ok) "PIN actualizado" else "PIN incorrecto"
        oldPin = ""
        newPin = ""
    }) { Text("Cambiar PIN") }
    message?.let { Text(it, color = brandAccent) }
}

@Composable
private fun Section(title: String) =
    Text(title, style = MaterialTheme.typography.titleLarge, color = brandAccent, modifier = Modifier.padding(top = 12.dp))

@Composable
private fun Line(text: String) = Text(text, color = Color.White)

@Composable
private fun PinField(label: String, value: String, onChange: (String) -> Unit) = OutlinedTextField(
    value = value,
    onValueChange = onChange,
    label = { Text(label) },
    singleLine = true,
    visualTransformation = PasswordVisualTransformation(),
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
)

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) = Row(
    modifier = Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onChange).padding(vertical = 4.dp),
    verticalAlignment = Alignment.CenterVertically
) {
    Text(label, color = Color.White, modifier = Modifier.weight(1f))
    // A null onCheckedChange leaves the Switch display-only. The whole row's toggleable handles
    // the tap and reports the Switch role.
    Switch(checked = checked, onCheckedChange = null)
}

/**
 * A chip is selected when its value equals selected, compared with equals.
 */
@Composable
private fun <T> Choices(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) =
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }

/**
 * expirationDate is read as Unix seconds. Null, non-numeric or zero values show "Vitalicio"; any
 * other number is multiplied by 1000 for Date's milliseconds and formatted as dd/MM/yy in the
 * device locale.
 */
private fun formatExpiry(expirationDate: String?): String {
    val seconds = expirationDate?.toLongOrNull()
    if (seconds == null || seconds == 0L) return "Vitalicio"
    return SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(Date(seconds * 1000))
}
