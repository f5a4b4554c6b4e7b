package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord2

internal class PlayVideoAction(
  private val onPlayVideo: (TrackRecord2) -> Unit,
  private val videoTrack: TrackRecord2) : () -> Unit {
  /**
   * Passes the track fixed at construction, so each grid cell plays its own video.
   */
  public override fun invoke() {
    this.onPlayVideo(this.videoTrack)
  }
}
