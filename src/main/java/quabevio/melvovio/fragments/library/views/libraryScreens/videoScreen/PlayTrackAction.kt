package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord2

internal class PlayTrackAction(
    private val onPlayVideo: (TrackRecord2) -> Unit,
    private val track: TrackRecord2
) : Function0<Unit> {
    /**
     * Calls onPlayVideo with the track fixed at construction.
     */
    override fun invoke() {
        onPlayVideo(track)
    }
}
