/*
 * Subtitle track description; trackGroup and trackIndex identify the track when comparing
 * selections.
 */
package com.cyvabex.ui.player

import androidx.media3.common.TrackGroup

data class SubtitleTrackInfo(
    val name: String,
    val language: String,
    val trackGroup: TrackGroup,
    val trackIndex: Int
)
