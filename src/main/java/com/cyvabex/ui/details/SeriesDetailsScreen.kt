package com.cyvabex.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// ── Constantes de lambda extraídas ───────────────────────────────────────────


private val WatchEpisodeLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, null)
    Spacer(Modifier.width(8.dp))
    Text("Ver T1:E1", fontWeight = FontWeight.Bold)
}

/**
 * Private top-level values are visible only inside their own file, so this BackIcon and the one in
 * DetailsScreen.kt share a package without clashing.
 */
private val BackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Regresar", tint = Color.White, modifier = Modifier.size(28.dp))
}
