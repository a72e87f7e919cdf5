/*
 * Builds PlayerViewModel from its generated factory with a SavedStateHandle that holds the route
 * arguments, then drives its ExoPlayer through playUrl the way the screen does. The tests cover
 * the live fallback from .m3u8 to .ts, a paused stream staying put, zapping wrap-around and the
 * error once every URL fails, exclusive-event ids across zapping, movie resume with audio,
 * subtitle and resize choices, and the next episode across seasons. The last instance built is
 * kept in a field so release can free its player. The decoder cache is cleared because the movie
 * test registers a codec with ShadowMediaCodecList.
 */
package com.cyvabex.ui.player

import android.media.MediaFormat
import androidx.lifecycle.SavedStateHandle
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.data.repository.DeviceIdProvider
import com.cyvabex.di.SmartPlayerFactory
import com.cyvabex.ui.details.VmTest
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodecList

class PlayerViewModelTest : VmTest() {
    private var vm: PlayerViewModel? = null

    /**
     * Each pair becomes a SavedStateHandle entry, as a navigation argument would. The instance is
     * also stored for release.
     */
    private fun vm(vararg args: Pair<String, Any>) = PlayerViewModel_Factory.newInstance(
        r.content, DeviceIdProvider(r.app), r.config, SavedStateHandle(mapOf(*args)), SmartPlayerFactory(r.app)
    ).also { vm = it }

    /** Plays the current URL as the player screen does. */
    private fun PlayerViewModel.playUrl() = exoPlayer.run {
        // Callers wait for videoUrl first, because !! throws while it is null.
        setMediaItem(MediaItem.fromUri(videoUrl.value!!))
        prepare()
        play()
    }

    @After fun release() {
        vm?.exoPlayer?.release()
        MediaCodecUtil.clearDecoderInfoCache()
    }

    @Test fun liveListZapsAroundAndFallsBackToTsOn404() {
        val vm = vm("streamId" to "102", "categoryId" to "1")
        val base = "${panel.url()}/live/demo/demo/"
        // A live channel's first URL is its .m3u8.
        until { vm.videoUrl.value != null }
        assertEquals(base + "102.m3u8", vm.videoUrl.value)
        assertEquals("live_102", vm.watchProgress.value?.contentId)
        vm.playUrl()
        // The m3u8 request fails and the view model switches to the .ts URL. playUrl is called
        // again because the view model only updates the URL and does not play it.
        until { vm.videoUrl.value == base + "102.ts" }
        vm.playUrl()
        until { vm.exoPlayer.playbackState == Player.STATE_READY }
        // A position past 500 ms shows that the TS stream is actually playing.
        until { vm.exoPlayer.currentPosition > 500 }
        vm.exoPlayer.pause()
        // Settled once the playback thread has handled a message sent after the pause, and its report has arrived.
        val handled = AtomicBoolean()
        (vm.exoPlayer as ExoPlayer).createMessage { _, _ -> handled.set(true) }.send()
        until { handled.get() }
        // Runs the main looper so the player's position report reaches the application side before
        // it is read.
        ShadowLooper.idleMainLooper()
        val paused = vm.exoPlayer.currentPosition
        // 7 s: the stall watchdog would restart within 6 s (two unmoved checks, 2 s apart), back to the start
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        assertEquals(paused, vm.exoPlayer.currentPosition)

        val ids = vm.channelList.map { it.streamId.toString() }
        assertEquals(setOf("101", "102", "204"), ids.toSet())
        // repeat reads currentIndex once, so that many backward steps reach index 0. The extra
        // step wraps: from index 1 with three channels it goes 1 → 0 → 2.
        repeat(vm.currentIndex) { vm.zappingChannel(-1) }
        vm.zappingChannel(-1)
        assertEquals(ids.last(), vm.currentStreamId.value)
        // Forward from the last channel wraps to the first; the URL returns to .m3u8 and the
        // progress id follows the channel.
        vm.zappingChannel(1)
        assertEquals(base + ids.first() + ".m3u8", vm.videoUrl.value)
        assertEquals("live_" + ids.first(), vm.watchProgress.value?.contentId)

        // Every URL of the next channel answers 404: past the last one the error shows.
        r.session.saveCredentials(panel.url(), "demo", "wrong")
        vm.zappingChannel(1)
        vm.playUrl()
        // The .m3u8 fails first and the URL moves to .ts. Playing that one fails too, which sets
        // the error text.
        until { vm.videoUrl.value!!.endsWith(".ts") }
        vm.playUrl()
        until { vm.displayError.value == "No se puede reproducir el canal." }
    }

    @Test fun exclusiveEventKeepsItsOwnIdAfterZapping() {
        // Two events, final and clasico, each with the same id and title, serialised to JSON for
        // exclusivo_url.
        val events = listOf("final", "clasico").map { mapOf("id" to it, "title" to it, "streamUrl" to "${panel.url()}/events/$it.m3u8") }
        remote("exclusivo_url" to com.google.gson.Gson().toJson(events))
        val vm = vm("streamId" to "exclusive_clasico")
        until { vm.videoUrl.value != null }
        // From clasico, the second event, one step forward wraps to final. The prefix exclusive_
        // stays in both currentStreamId and the progress id.
        vm.zappingChannel(1)
        assertEquals("exclusive_final", vm.currentStreamId.value)
        assertEquals("exclusive_final", vm.watchProgress.value?.contentId)
        assertEquals("${panel.url()}/events/final.m3u8", vm.videoUrl.value)
    }

    @Test fun movieResumesSavedPositionAndSelectsTracksAndResize() {
        // Saved at 4000 ms of 9000 ms, so the awaited startPosition is 4000.
        save(WatchProgress("movie_1001", "MOVIE", position = 4000, duration = 9000))
        val vm = vm("vodId" to "1001")
        until { vm.startPosition.value == 4000L }
        assertEquals("${panel.url()}/movie/demo/demo/1001.mp4", vm.videoUrl.value)
        // Robolectric lists no codecs; an AAC decoder makes the clip's audio track supported.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mp4a-latm") }).build()
        ).build())
        vm.playUrl()
        // The track list fills once the player has read the clip and the AAC decoder makes its
        // audio supported.
        until { vm.availableAudioTracks.value.isNotEmpty() }
        val track = vm.availableAudioTracks.value.first()
        vm.selectAudioTrack(track)
        // Selecting a track adds an override keyed by its track group.
        assertTrue(vm.exoPlayer.trackSelectionParameters.overrides.containsKey(track.trackGroup))
        vm.disableSubtitles()
        assertTrue(C.TRACK_TYPE_TEXT in vm.exoPlayer.trackSelectionParameters.disabledTrackTypes)
        vm.setResizeMode(4)
        assertEquals(4, vm.resizeMode.value)
    }

    @Test fun episodeOffersTheNextOneAcrossSeasons() {
        // seriesId is an Int, like the IntType argument in the screen's player route.
        val vm = vm("seriesId" to 501, "episodeId" to "50102")
        until { vm.nextEpisode.value != null }
        assertEquals("${panel.url()}/series/demo/demo/50102.mp4", vm.videoUrl.value)
        // The next episode after 50102 is 50201, which lies in another season.
        assertEquals("50201", vm.nextEpisode.value?.id)
        vm.playNextEpisode()
        // After moving on, the next offer becomes 50202, and progress stays under series_501
        // rather than under the episode.
        until { vm.nextEpisode.value?.id == "50202" }
        assertEquals("${panel.url()}/series/demo/demo/50201.mp4", vm.videoUrl.value)
        assertEquals("series_501", vm.watchProgress.value?.contentId)
    }
}
