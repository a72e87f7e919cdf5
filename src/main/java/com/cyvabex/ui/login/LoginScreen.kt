/*
 * Collects the login state and the branding flows from LoginViewModel, keeps the typed username
 * and password as local state, and hands them to viewModel.login only when the button is pressed.
 * Navigation happens only through the LaunchedEffect keyed on the state, which calls
 * onLoginSuccess once the state turns Success. While the state is Loading the button is replaced
 * by a spinner, so a second attempt cannot be started from this screen until the first ends.
 */
package com.cyvabex.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage

/** Sign-in with the panel account; branding (logo, background, tagline) comes from Remote Config. */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsState()
    val logoUrl by viewModel.appLogoUrl.collectAsState()
    val backgroundUrl by viewModel.loginBackgroundUrl.collectAsState()
    val loginText by viewModel.loginText.collectAsState()
    // remember keeps the typed credentials across recompositions but not across configuration
    // changes. The view model never sees them before the button press.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // Keyed on state, so the effect reruns only when a new state value arrives. A Success value
    // triggers onLoginSuccess once, not on every recomposition.
    LaunchedEffect(state) {
        if (state is LoginUiState.Success) onLoginSuccess()
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        // Without a background URL only the black Box colour shows behind the form.
        backgroundUrl?.let {
            AsyncImage(model = it, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
        // The 60% black panel keeps the white text readable over any background image.
        Column(
            modifier = Modifier.width(360.dp).background(Color.Black.copy(alpha = 0.6f)).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            logoUrl?.let { AsyncImage(model = it, contentDescription = "Logo", modifier = Modifier.size(120.dp)) }
            Text(loginText, color = Color.White, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 12.dp))
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("Usuario") },
                singleLine = true
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Contraseña") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.padding(top = 8.dp)
            )
            // Copying the delegated state into a local val lets the Error and Loading checks
            // smart-cast, so current.message can be read.
            val current = state
            if (current is LoginUiState.Error) {
                Text(current.message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 12.dp))
            }
            if (current is LoginUiState.Loading) {
                CircularProgressIndicator(modifier = Modifier.padding(top = 16.dp))
            } else {
                Button(
                    onClick = { viewModel.login(username, password) },
                    modifier = Modifier.padding(top = 16.dp)
                ) {
                    Text("Iniciar sesión")
                }
            }
        }
    }
}
