package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord2

/**
 * Binds one track to the callback so each item's click plays its own track.
 */
internal class LibraryVideoTrackPlayClick(
    private val onPlayVideo: (TrackRecord2) -> Unit,
    private val track: TrackRecord2,
) : () -> Unit {
    override fun invoke() {
        onPlayVideo(track)
    }
}
