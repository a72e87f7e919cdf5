/*
 * Top-level Compose screen driven by MainViewModel's state flows. A Success state with a start
 * destination shows TvApp, over a cropped full-screen image when the home background is enabled
 * and has a URL. Every other state shows a centred column with a no-connection message, an error
 * text or a spinner. The back-press callback is passed down to TvApp and switched off whenever
 * there is no destination.
 */
package com.cyvabex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage

/** Switches on the start-up state: spinner, no connection, error, or the app's navigation. */
@Composable
fun MainScreen(
    model: MainViewModel,
    onPlayerViewAvailable: (PlayerView) -> Unit,
    setBackPressedCallbackEnabled: (Boolean) -> Unit,
) {
    // All three flows are collected as Compose state, so a new value from any of them recomposes
    // this screen.
    val state by model.uiState.collectAsState()
    val homeBackgroundUrl by model.homeBackgroundUrl.collectAsState()
    val isHomeBackgroundEnabled by model.isHomeBackgroundEnabled.collectAsState()

    // A plain local copy is needed because a delegated property cannot be smart-cast in the when
    // below.
    val current = state
    // Only Success yields a destination; every other state gives null, which selects the status
    // column below.
    val startDestination = (current as? MainUiState.Success)?.startDestination
    // Reruns only when the destination changes; on null it turns the back callback off, and on a
    // destination it changes nothing here.
    LaunchedEffect(startDestination) {
        if (startDestination == null) setBackPressedCallbackEnabled(false)
    }

    if (startDestination != null) {
        // The URL is used only while the setting is on; e.g. a URL with the setting off gives
        // null, so no image is drawn and TvApp gets forceTransparent false.
        val background = homeBackgroundUrl.takeIf { isHomeBackgroundEnabled }
        Box(modifier = Modifier.fillMaxSize()) {
            if (background != null) {
                // Drawn first inside the Box, so TvApp is laid over the image.
                AsyncImage(
                    model = background,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
            // forceTransparent is true exactly when a background image sits behind TvApp.
            TvApp(
                startDestination = startDestination,
                navigateToLogin = model.navigateToLogin,
                setBackPressedCallbackEnabled = setBackPressedCallbackEnabled,
                forceTransparent = background != null
            )
        }
        // Returning here keeps the status column from being composed under the app.
        return
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // current is never a Success with a destination here, so only NoInternet and Error get
        // text and any other state shows the spinner.
        when (current) {
            is MainUiState.NoInternet -> {
                Text(
                    "Sin conexión a Internet",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall
                )
                // hasCredentials picks the wording: with a saved login the app waits for the
                // connection to return, and without one the user is asked to connect to sign in.
                Text(
                    if (current.hasCredentials) "La aplicación se reanudará al volver la conexión."
                    else "Conéctese a Internet para iniciar sesión.",
                    color = Color.LightGray,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 12.dp)
                )
            }
            is MainUiState.Error -> Text(
                current.message,
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            else -> CircularProgressIndicator()
        }
    }
}
