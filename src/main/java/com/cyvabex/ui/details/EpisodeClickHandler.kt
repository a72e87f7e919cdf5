package com.cyvabex.ui.details

/** Forwards an episode click to the play callback. */
internal class EpisodeClickHandler(
    private val onPlayEpisodeClicked: (streamId: String, title: String) -> Unit,
) : (String, String) -> Unit {
    /**
     * The episode id is passed on unchanged as the callback's streamId.
     */
    override fun invoke(episodeId: String, title: String) {
        onPlayEpisodeClicked(episodeId, title)
    }
}
