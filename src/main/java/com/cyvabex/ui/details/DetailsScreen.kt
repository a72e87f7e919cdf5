package com.cyvabex.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyvabex.R

// ── Constantes de lambda extraídas ───────────────────────────────────────────


private val PlayButtonLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(20.dp))
    Spacer(Modifier.width(8.dp))
    Text(text = stringResource(R.string.details_play), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
}

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item's content. As a
 * top-level value, the same lambda instance is reused on every recomposition.
 */
private val ItemSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(60.dp)) }

/**
 * Screen readers announce this fixed text for the icon, which takes no string resource.
 */
private val BackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Regresar al inicio", tint = Color.White, modifier = Modifier.size(28.dp))
}
