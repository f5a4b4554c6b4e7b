package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord

/**
 * Key for list items, computed from the index and the item at it.
 */
class LibraryVideoTracksListItemKey(
    private val key: (index: Int, otVideoTrack: TrackRecord) -> Any,
    private val items: List<TrackRecord>,
) : (Int) -> Any {
    /**
     * Throws for an out-of-range index; the key function must give each item a distinct key.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
