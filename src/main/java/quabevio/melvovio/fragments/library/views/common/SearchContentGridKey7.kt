package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

/** Maps a [SearchContentGrid] index to the key of the item at that index. */
class SearchContentGridKey7(
    private val key: (ILibraryItem) -> Any,
    private val items: List<ILibraryItem>
) : (Int) -> Any {
    /**
     * Keys must be unique across items; Compose lazy grids reject duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
