package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

/** Maps a [SearchContentGrid] index to the content type of the item at that index. */
class SearchContentGridContentType9(
    private val contentType: (ILibraryItem) -> Any?,
    private val items: List<ILibraryItem>
) : (Int) -> Any? {
    /**
     * An index outside items throws, so this list must stay the same list the grid was built from.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
