/*
 * Builds the player's settings side panel as a small page navigator. A single SettingsPage state
 * chooses which of the Main, AudioSubtitles, AspectRatio and Episodes pages is visible, and each
 * page helper receives that state so it can switch pages. The track, resize-mode and episode pages
 * read their lists and selections from PlayerViewModel flows and send choices back through its
 * methods, so the panel itself stores only the current page. SelectableItem is the shared row,
 * marking the chosen entry with accent colour, bold text and a check icon.
 */
package com.cyvabex.ui.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.ui.AspectRatioFrameLayout
import com.cyvabex.ui.theme.brandAccent

/** Side panel of player settings: one page at a time; a tap outside the panel closes it. */
@Composable
fun PlayerSettingsPanel(playerViewModel: PlayerViewModel, isSeries: Boolean, onDismiss: () -> Unit) {
    // Plain remember, not a saveable state, so the panel starts on Main each time it enters
    // composition.
    val currentPage = remember { mutableStateOf(SettingsPage.Main) }
    // The full-screen outer Box dismisses the panel on any click that reaches it. A null
    // indication with its own interaction source keeps that click from drawing a ripple over the
    // video.
    Box(Modifier.fillMaxSize().clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss)) {
        Box(
            Modifier.fillMaxHeight().width(360.dp).align(Alignment.CenterEnd)
                .background(Color.Black.copy(alpha = 0.9f)).pointerInput(Unit) { detectTapGestures() }.padding(16.dp)
        ) {
            // Each AnimatedVisibility is tied to a different page, so only one is settled on
            // screen. The outgoing and incoming pages overlap only while they animate.
            AnimatedVisibility(currentPage.value == SettingsPage.Main) {
                with(MainSettingsPageVisibility(isSeries, onDismiss, currentPage)) { invoke() }
            }
            AnimatedVisibility(currentPage.value == SettingsPage.AudioSubtitles) {
                with(AudioSubtitlesPageVisibility(playerViewModel, currentPage)) { invoke() }
            }
            AnimatedVisibility(currentPage.value == SettingsPage.AspectRatio) {
                with(AspectRatioPageVisibility(playerViewModel, currentPage)) { invoke() }
            }
            AnimatedVisibility(currentPage.value == SettingsPage.Episodes) {
                with(EpisodesPageVisibility(playerViewModel, onDismiss, currentPage)) { invoke() }
            }
        }
    }
}

@Composable
private fun PageHeader(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, content = ComposableSingletons.PlayerSettingsPanel.backIcon)
        Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun MainSettingsPage(isSeries: Boolean, onPageChange: (SettingsPage) -> Unit, onDismiss: () -> Unit) {
    Column {
        PageHeader("Ajustes", onDismiss)
        SelectableItem("Audio y subtítulos", false) { onPageChange(SettingsPage.AudioSubtitles) }
        SelectableItem("Relación de aspecto", false) { onPageChange(SettingsPage.AspectRatio) }
        // Only series get the Episodes entry; for anything else that page cannot be reached from
        // the main page.
        if (isSeries) SelectableItem("Episodios", false) { onPageChange(SettingsPage.Episodes) }
    }
}

@Composable
internal fun AudioSubtitlesPage(viewModel: PlayerViewModel, onBack: () -> Unit) {
    // These are State objects rather than delegated values. The item helpers below hold them and
    // read the current list and selection each time a row composes.
    val audioTracks = viewModel.availableAudioTracks.collectAsState()
    val selectedAudio = viewModel.selectedAudioTrack.collectAsState()
    val subtitleTracks = viewModel.availableSubtitleTracks.collectAsState()
    val selectedSubtitle = viewModel.selectedSubtitleTrack.collectAsState()
    val audioItem = AudioTrackItem(audioTracks, selectedAudio, viewModel)
    val subtitleItem = SubtitleTrackItem(subtitleTracks, selectedSubtitle, viewModel)
    Column {
        PageHeader("Audio y subtítulos", onBack)
        LazyColumn {
            item(content = ComposableSingletons.PlayerSettingsPanel.audioTracksHeader)
            // An empty audio list shows a placeholder row. The subtitle section needs none,
            // because its disable row is always added.
            if (audioTracks.value.isEmpty()) item(content = ComposableSingletons.PlayerSettingsPanel.noAlternativeAudioText)
            // items gets only a count; each row's index goes to the helper, which looks the track
            // up in the State it holds.
            items(audioTracks.value.size) { with(audioItem) { invoke(it) } }
            item(content = ComposableSingletons.PlayerSettingsPanel.subtitlesHeader)
            item { with(DisableSubtitlesItem(selectedSubtitle, viewModel)) { invoke() } }
            items(subtitleTracks.value.size) { with(subtitleItem) { invoke(it) } }
        }
    }
}

/** Resize modes of the player view: 0 fit, 3 fill, 4 zoom. */
@Composable
internal fun AspectRatioPage(viewModel: PlayerViewModel, onBack: () -> Unit) {
    val resizeMode by viewModel.resizeMode.collectAsState()
    Column {
        PageHeader("Relación de aspecto", onBack)
        // The checked row is the one whose constant equals the view model's resizeMode. Any other
        // value leaves all three rows unchecked.
        listOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT to "Ajustar",
            AspectRatioFrameLayout.RESIZE_MODE_FILL to "Rellenar",
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM to "Zoom"
        ).forEach { (mode, label) ->
            SelectableItem(label, resizeMode == mode) { viewModel.setResizeMode(mode) }
        }
    }
}

@Composable
internal fun EpisodesPage(viewModel: PlayerViewModel, onDismiss: () -> Unit, onBack: () -> Unit) {
    val episodes = viewModel.episodes.collectAsState()
    val currentIndex = viewModel.currentEpisodeIndex.collectAsState()
    val item = EpisodeItem(episodes, currentIndex, viewModel, onDismiss)
    Column {
        PageHeader("Episodios", onBack)
        // The list opens scrolled to the current episode, and coerceAtLeast(0) sends a negative
        // index such as -1 to the top. The initial index is read only when the state is first
        // remembered, so later index changes do not scroll the list.
        LazyColumn(state = rememberLazyListState(currentIndex.value.coerceAtLeast(0))) {
            items(episodes.value.size) { with(item) { invoke(it) } }
        }
    }
}

@Composable
internal fun SelectableItem(text: String, isSelected: Boolean, onClick: () -> Unit) {
    // clip comes before background and clickable, so both the tint and the press ripple stay
    // inside the rounded corners.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
            .background(if (isSelected) brandAccent.copy(alpha = 0.2f) else Color.Transparent)
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all remaining width, which pins the check icon to the right
        // edge.
        Text(
            text, Modifier.weight(1f), color = if (isSelected) brandAccent else Color.White,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
        if (isSelected) Icon(Icons.Default.Check, null, tint = brandAccent)
    }
}
