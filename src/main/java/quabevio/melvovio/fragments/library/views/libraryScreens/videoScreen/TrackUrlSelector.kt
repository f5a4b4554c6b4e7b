/*
 * Extracts the "url" string from a video track record as a function value.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.VideoTrackRecord

internal object TrackUrlSelector : (VideoTrackRecord) -> String {
  public override fun invoke(track: VideoTrackRecord): String = track.GetString("url")
}
