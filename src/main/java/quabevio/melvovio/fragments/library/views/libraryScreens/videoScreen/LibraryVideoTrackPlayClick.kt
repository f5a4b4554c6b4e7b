/*
 * Binds one track to a play callback, giving a no-argument click handler that plays that track.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.VideoTrackRecord

internal class LibraryVideoTrackPlayClick(
    private val onPlayVideo: (VideoTrackRecord) -> Unit,
    private val track: VideoTrackRecord,
) : () -> Unit {
    override fun invoke() {
        onPlayVideo(track)
    }
}
