package com.cyvabex.ui.favorites

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Holds composable lambdas created once and reused, so callers share one instance instead of
 * allocating a new lambda on each recomposition.
 */
internal object FavoritesScreenSingletons {

    // Small red delete icon used to remove an entry from favorites
    internal val removeFavoriteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Quitar Favorito",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFFF6B6B)
        )
    }

    /**
     * Renders the same delete icon as removeFavoriteIcon; both keep the same size, tint and description.
     */
    internal val removeLiveFavoriteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Quitar Favorito",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFFF6B6B)
        )
    }
}
