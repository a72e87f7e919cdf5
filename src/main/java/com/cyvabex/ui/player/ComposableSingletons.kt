/*
 * Keeps fixed pieces of the player UI (skip, back and settings icons, button contents,
 * settings-panel section headers and a loading animation) as composable lambdas stored in vals of
 * nested objects, grouped by the screen that uses them. Each val is initialized once, when its
 * object is first accessed, so every recomposition that passes one of them hands Compose the same
 * lambda instance instead of building a new one. None of the lambdas reads parameters or state;
 * they rely only on the receiver scope their type declares (RowScope, AnimatedVisibilityScope,
 * LazyItemScope) or on none. The loading animation loads a raw resource through
 * rememberLottieComposition and, with IterateForever, loops for as long as it stays composed.
 */
package com.cyvabex.ui.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.cyvabex.R
import com.cyvabex.ui.theme.brandAccent
import androidx.compose.material.icons.automirrored.filled.ArrowBack as AutoMirroredArrowBack

/**
 * Holds Compose lambdas used across player screens as stable singletons.
 */
internal object ComposableSingletons {

    // --- PlayerErrorScreen lambdas ---
    object PlayerErrorScreen {
        // previous channel icon
        internal val previousChannelIcon = 
        @Composable {
            // Previous-channel icon at 40 dp with a fixed white tint, so it ignores the
            // surrounding content color; the contentDescription string is what accessibility
            // services announce for this control.
            Icon(
                imageVector = Icons.Default.SkipPrevious,
                contentDescription = "Canal Anterior",
                modifier = Modifier.size(40.dp),
                tint = Color.White
            )
        }

        // next channel icon
        internal val nextChannelIcon = 
        @Composable {
            // Counterpart of previousChannelIcon for the next channel, with the same 40 dp size and white tint
            // so the two skip controls on the error screen stay visually matched.
            Icon(
                imageVector = Icons.Default.SkipNext,
                contentDescription = "Canal Siguiente",
                modifier = Modifier.size(40.dp),
                tint = Color.White
            )
        }

        // content of the back button
        internal val backButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                Icons.Default.ArrowBack, null, modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text("Volver")
        }

        // content of the retry button
        internal val retryButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                Icons.Default.Refresh, null, modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text("Reintentar")
        }
    }

    // --- PlayerScreen lambdas ---
    object PlayerScreen {
        // previous channel icon
        internal val previousChannelIcon = 
        @Composable {
            // Same previous-channel icon as the error screen's, but at 48 dp; the two objects hold
            // separate instances, so resizing one does not change the other screen.
            Icon(
                imageVector = Icons.Default.SkipPrevious,
                contentDescription = "Anterior",
                modifier = Modifier.size(48.dp),
                tint = Color.White
            )
        }

        // next channel icon
        internal val nextChannelIcon = 
        @Composable {
            // 48 dp next-channel icon, matching this object's previousChannelIcon so both skip buttons on the
            // player screen have equal size.
            Icon(
                imageVector = Icons.Default.SkipNext,
                contentDescription = "Siguiente",
                modifier = Modifier.size(48.dp),
                tint = Color.White
            )
        }

        // content of the channel list button
        internal val channelListButtonContent: @Composable RowScope.() -> Unit = {
            Text("Lista", color = Color.White, fontWeight = FontWeight.Bold)
        }

        // back icon
        internal val backIcon = 
        @Composable {
            // Uses the auto-mirrored arrow, which flips horizontally in right-to-left layouts;
            // with no size modifier, Icon falls back to its default 24 dp size.
            Icon(
                Icons.AutoMirrored.Filled.AutoMirroredArrowBack,
                contentDescription = "Regresar",
                tint = Color.White
            )
        }

        // settings icon
        internal val settingsIcon = 
        @Composable {
            // No size modifier is given either, so the settings icon also takes Icon's default
            // size and lines up with backIcon.
            Icon(
                Icons.Default.Settings, 
                contentDescription = "Configuración", 
                tint = Color.White
            )
        }

        // looping loading animation
        internal val loadingAnimation: @Composable AnimatedVisibilityScope.() -> Unit = {
            val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.loading_anim))
            LottieAnimation(
                composition = composition,
                modifier = Modifier.size(150.dp),
                iterations = LottieConstants.IterateForever
            )
        }
    }

    // --- PlayerSettingsPanel lambdas ---
    object PlayerSettingsPanel {
        // audio track section header
        internal val audioTracksHeader: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = "PISTA DE AUDIO",
                style = MaterialTheme.typography.labelSmall,
                color = brandAccent,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp)
            )
        }

        // shown when there are no alternative audio tracks
        internal val noAlternativeAudioText: @Composable LazyItemScope.() -> Unit = {
            Text("No hay opciones de audio alternativas", style = MaterialTheme.typography.bodyMedium, color = Color.Gray, modifier = Modifier.padding(horizontal = 8.dp))
        }

        // divider and subtitles section header
        internal val subtitlesHeader: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(16.dp))
            HorizontalDivider(modifier = Modifier.padding(bottom = 8.dp), color = brandAccent.copy(alpha = 0.1f))
            Text(
                text = "SUBTÍTULOS",
                style = MaterialTheme.typography.labelSmall,
                color = brandAccent,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp)
            )
        }

        // back icon
        internal val backIcon = 
        @Composable {
            // Back icon for the settings panel: auto-mirrored like the player's back icon, but set
            // explicitly to 20 dp, which makes it slightly smaller than that default-sized icon.
            Icon(Icons.AutoMirrored.Filled.AutoMirroredArrowBack, "Atrás", modifier = Modifier.size(20.dp), tint = Color.White)
        }
    }
}
