package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord

/**
 * Content-type for video list items; the items carry none.
 */
class LibraryVideoTracksListContentType(private val items: List<TrackRecord>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Indexing first makes an out-of-range index throw instead of quietly returning null.
        items[i]
        return null
    }
}
