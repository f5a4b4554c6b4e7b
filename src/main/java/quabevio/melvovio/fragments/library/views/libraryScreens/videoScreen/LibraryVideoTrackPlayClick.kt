package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord

/**
 * Binds one track to the callback so each item's click plays its own track.
 */
internal class LibraryVideoTrackPlayClick(
    private val onPlayVideo: (TrackRecord) -> Unit,
    private val track: TrackRecord,
) : () -> Unit {
    override fun invoke() {
        onPlayVideo(track)
    }
}
