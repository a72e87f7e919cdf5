/*
 * Defines the app's two brand colours and wraps content in a dark Material 3 scheme that uses
 * brandAccent as both primary and secondary and the deep blue for both background and surface.
 */
package com.cyvabex.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** R.color.deep_blue_background as a Compose colour. */
val deepBlueBackground = Color(0xFF0A1A3A)

val brandAccent = Color(0xFF2196F3)

/** The app's dark Material 3 theme. */
@Composable
fun TvMaterialTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = brandAccent,
            secondary = brandAccent,
            background = deepBlueBackground,
            surface = deepBlueBackground
        ),
        content = content
    )
}
