/*
 * Draws a white 64 dp play or pause icon, chosen from shared playing state.
 */
package com.cyvabex.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun PlayPauseIcon(isPlaying: MutableState<Boolean>) {
    // The pause glyph is shown while playing; otherwise the play arrow is shown.
    val imageVector = if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow
    // The accessibility description reads the same flag, so it always matches the drawn glyph.
    val contentDescription = if (isPlaying.value) "Pausar" else "Reproducir"
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        modifier = Modifier.size(64.dp),
        tint = Color.White,
    )
}
