package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord2

/**
 * Picks the track's url string, for use where a track is reduced to its address.
 */
internal object TrackUrlSelector : (TrackRecord2) -> String {
  public override fun invoke(track: TrackRecord2): String = track.GetString("url")
}
