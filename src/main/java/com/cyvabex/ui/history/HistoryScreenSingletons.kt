/*
 * Holds two composable lambdas that each draw the same 16dp delete icon, tinted light red, with
 * the content description "Eliminar del historial". Because they are vals of an object, each
 * lambda is created once, and every caller gets the same instance.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object HistoryScreenSingletons {
    /**
     * Icon's positional arguments are, in order, the image vector, the accessibility description,
     * the size modifier and the tint color.
     */
    internal val continueWatchingDeleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            "Eliminar del historial",
            Modifier.size(16.dp),
            Color(0xFFFF6B6B)
        )
    }
    /**
     * This has the same content as continueWatchingDeleteIcon but is a distinct lambda instance.
     */
    internal val liveChannelDeleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            "Eliminar del historial",
            Modifier.size(16.dp),
            Color(0xFFFF6B6B)
        )
    }
}
