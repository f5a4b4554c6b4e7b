/*
 * Binds one track to the play callback, so it can be passed where a no-argument click handler is
 * needed.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.VideoTrackRecord

internal class PlayTrackAction(
    private val onPlayVideo: (VideoTrackRecord) -> Unit,
    private val track: VideoTrackRecord
) : Function0<Unit> {
    override fun invoke() {
        onPlayVideo(track)
    }
}
