/*
 * Binds a video track to the play callback, giving a no-argument click handler for it.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.VideoTrackRecord

internal class PlayVideoAction(
  private val onPlayVideo: (VideoTrackRecord) -> Unit,
  private val videoTrack: VideoTrackRecord) : () -> Unit {
  public override fun invoke() {
    this.onPlayVideo(this.videoTrack)
  }
}
