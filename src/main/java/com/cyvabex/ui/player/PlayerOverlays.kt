/*
 * Holds two stateless overlays drawn over the player: the playback error screen and the
 * next-episode card. Every action is a callback. NextEpisodeOverlay only displays the
 * countdownSeconds it is given, so the caller must count the value down and start the episode
 * itself.
 */
package com.cyvabex.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cyvabex.ui.theme.brandAccent

/** Full-screen playback error with retry and back; live adds previous/next channel. */
@Composable
fun PlayerErrorScreen(
    message: String,
    onRetry: () -> Unit,
    onGoBack: () -> Unit,
    onNextChannel: () -> Unit,
    onPrevChannel: () -> Unit,
    isLiveTv: Boolean
) {
    // 85% black dims the video frame behind the message without hiding it completely.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(24.dp)) {
            Text(message, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The channel buttons flank retry and back, previous on the left and next on the
                // right. Off live TV both are left out, so the row holds only retry and back.
                if (isLiveTv) IconButton(onClick = onPrevChannel, content = ComposableSingletons.PlayerErrorScreen.previousChannelIcon)
                // Retry is the only filled button, tinted with brandAccent, so it stands apart
                // from the outlined back button.
                Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = brandAccent),
                    content = ComposableSingletons.PlayerErrorScreen.retryButtonContent)
                OutlinedButton(onClick = onGoBack, content = ComposableSingletons.PlayerErrorScreen.backButtonContent)
                if (isLiveTv) IconButton(onClick = onNextChannel, content = ComposableSingletons.PlayerErrorScreen.nextChannelIcon)
            }
        }
    }
}

/** The next episode with its countdown; the screen plays it when the countdown ends. */
@Composable
fun NextEpisodeOverlay(
    nextTitle: String,
    posterUrl: String,
    countdownSeconds: Int,
    onPlayNow: () -> Unit,
    onCancel: () -> Unit
) {
    // BottomEnd with 32.dp padding places the card in the lower right corner. The full-screen Box
    // only positions the card and draws no background, so the rest of the video stays uncovered.
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.BottomEnd) {
        Row(
            Modifier.background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(8.dp)).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // A blank posterUrl drops the image, and the text column then sits alone in the card.
            if (posterUrl.isNotBlank()) {
                AsyncImage(posterUrl, null, Modifier.size(160.dp, 90.dp).clip(RoundedCornerShape(4.dp)), contentScale = ContentScale.Crop)
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // With countdownSeconds = 5 this reads "Siguiente episodio en 5 s". The text
                // changes only when the caller recomposes with a new value.
                Text("Siguiente episodio en $countdownSeconds s", color = Color.LightGray, fontSize = 14.sp)
                Text(nextTitle, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(onClick = onPlayNow, colors = ButtonDefaults.buttonColors(containerColor = brandAccent)) { Text("Reproducir ahora") }
                    OutlinedButton(onClick = onCancel) { Text("Cancelar", color = Color.White) }
                }
            }
        }
    }
}
