package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord

/**
 * Key for video list items: the index followed by the track URL.
 */
internal fun LibraryVideoTracksListKey(index: Int, otVideoTrack: TrackRecord): Any =
    index.toString() + otVideoTrack.GetString("url")
