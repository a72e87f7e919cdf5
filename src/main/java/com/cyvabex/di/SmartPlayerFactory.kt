package com.cyvabex.di

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

/**
 * Builds the players: HLS (.m3u8), MPEG-TS and progressive files through the default media source
 * factory, with a DefaultTrackSelector that takes the audio and subtitle overrides of the player's
 * settings.
 */
class SmartPlayerFactory(private val context: Context) {

    /**
     * A live player tunnels audio and video where the device supports it; a preview is kept to SD
     * size.
     */
    fun create(isLive: Boolean = false, isPreview: Boolean = false): ExoPlayer {
        val trackSelector = DefaultTrackSelector(context)
        val parameters = trackSelector.buildUponParameters().setTunnelingEnabled(isLive && !isPreview)
        if (isPreview) parameters.setMaxVideoSizeSd()
        trackSelector.setParameters(parameters)
        return ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .build()
    }
}
