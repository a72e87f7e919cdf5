/*
 * Builds the player's control overlay as a composable lambda that needs an AnimatedVisibilityScope
 * receiver. The overlay is a translucent black layer with three parts: an optional title badge at
 * the top left, a centered row of previous, play/pause and next buttons, and a floating
 * channel-list button at the bottom end. All data comes in through the State and MutableState
 * holders the caller passes. The content reads the title, zapping info, logo and playing flag, and
 * each center button sets isCustomControlsVisible to true after acting. The channel button hands
 * the category, channel and overlay holders to loadChannelData inside the given coroutine scope.
 */
package com.cyvabex.ui.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.ui.theme.brandAccent
import kotlinx.coroutines.launch

/**
 * Returns a lambda instead of drawing directly, so every .value read happens when the lambda is
 * composed, and changes to those states recompose the overlay.
 */
@Composable
@Suppress("AssignedValueIsNeverRead")
fun PlayerScreenContent(
    videoTitle: State<String?>,
    zappingInfo: State<ZappingInfo>,
    appLogoUrl: State<String?>,
    viewModel: PlayerViewModel,
    isCustomControlsVisible: androidx.compose.runtime.MutableState<Boolean>,
    exoPlayer: androidx.media3.common.Player,
    isPlaying: androidx.compose.runtime.MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    categories: androidx.compose.runtime.MutableState<List<Category>>,
    channels: androidx.compose.runtime.MutableState<List<LiveStream>>,
    showChannelOverlay: androidx.compose.runtime.MutableState<Boolean>,
): @Composable (AnimatedVisibilityScope.() -> Unit) =
    {
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.4f)),
        ) {
            // El título superior se oculta junto con el resto de controles.
            if (!videoTitle.value.isNullOrBlank()) {
                // The badge is drawn only for a non-null, non-blank title, and its 100dp start
                // padding keeps it away from the left edge.
                Box(
                    modifier = Modifier.align(Alignment.TopStart).padding(start = 100.dp, top = 24.dp),
                ) {
                    // The logo branch runs only when the zapping name equals the title exactly, so
                    // a title with different casing or spacing shows text alone.
                    Row(
                        modifier =
                            Modifier
                                .background(
                                    Color.Black.copy(alpha = 0.7f),
                                    RoundedCornerShape(8.dp),
                                ).padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Mostrar logo (del canal o, si no hay, el logo de la app)
                        if (zappingInfo.value.name == videoTitle.value) {
                            // This painter for the app logo serves as both placeholder and error
                            // image, so the app logo shows while the channel logo loads or if it
                            // fails.
                            val painter = rememberAsyncImagePainter(appLogoUrl.value)
                            // A null or blank logoUrl falls back to appLogoUrl as the request data
                            // (for example, a logoUrl of "" loads the app logo directly).
                            AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(zappingInfo.value.logoUrl?.takeIf { it.isNotBlank() } ?: appLogoUrl.value)
                                    .crossfade(true)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier.size(40.dp).clip(CircleShape),
                                placeholder = painter,
                                error = painter,
                            )
                            // The spacer sits inside the branch so the text is not indented when
                            // no logo is drawn.
                            Spacer(modifier = Modifier.width(12.dp))
                        }

                        // The outer check already rules out null here, so the empty-string
                        // fallback only satisfies the String type.
                        Text(
                            text = videoTitle.value ?: "",
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // Each button in this row sets isCustomControlsVisible to true after its action, so a
            // press keeps the controls shown.
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(48.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Passes -1 to zappingChannel, while the next button passes 1.
                IconButton(
                    onClick = {
                        viewModel.zappingChannel(-1)
                        isCustomControlsVisible.value = true
                    },
                    modifier = Modifier.size(64.dp),
                ) { ComposableSingletons.PlayerScreen.previousChannelIcon() }

                // Chooses pause or play from the isPlaying state rather than querying the player,
                // and does not write isPlaying itself; PlayPauseIcon draws from the same state.
                IconButton(
                    onClick = {
                        if (isPlaying.value) exoPlayer.pause() else exoPlayer.play()
                        isCustomControlsVisible.value = true
                    },
                    modifier = Modifier.size(80.dp),
                ) { PlayPauseIcon(isPlaying) }

                IconButton(
                    onClick = {
                        viewModel.zappingChannel(1)
                        isCustomControlsVisible.value = true
                    },
                    modifier = Modifier.size(64.dp),
                ) { ComposableSingletons.PlayerScreen.nextChannelIcon() }
            }

            // ── Botón flotante lista de canales ───────────────────────────
            Button(
                onClick = {
                    scope.launch {
                        // Runs inside scope.launch so the click returns at once, and passes the
                        // MutableState holders themselves so loadChannelData can update them.
                        loadChannelData(
                            viewModel,
                            categories,
                            channels,
                            showChannelOverlay,
                            isCustomControlsVisible,
                        )
                    }
                },
                modifier = Modifier.align(Alignment.BottomEnd).padding(32.dp),
                shape = CircleShape,
                colors = ButtonDefaults.buttonColors(containerColor = brandAccent),
            ) { ComposableSingletons.PlayerScreen.channelListButtonContent(this) }
        }
    }
