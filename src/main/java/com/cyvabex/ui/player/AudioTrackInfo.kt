package com.cyvabex.ui.player

import androidx.media3.common.TrackGroup

/**
 * An audio track, identified like SubtitleTrackInfo by trackGroup plus trackIndex.
 */
data class AudioTrackInfo(
    val name: String,
    val language: String,
    val trackGroup: TrackGroup,
    val trackIndex: Int
)
