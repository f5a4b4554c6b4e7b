package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord

/**
 * Content-type for video grid items; the items carry none.
 */
class LibraryVideoTracksGridContentType(private val items: List<TrackRecord>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing first makes an out-of-range index throw instead of quietly returning null.
        items[index]
        // Null for every index puts all items in one content type.
        return null
    }
}
