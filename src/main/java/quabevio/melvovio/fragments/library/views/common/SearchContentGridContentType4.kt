package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

/** Maps a [SearchContentGrid] index to the content type of the item at that index. */
class SearchContentGridContentType4(
    private val contentType: (ILibraryItem) -> Any?,
    private val items: List<ILibraryItem>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException if the grid asks for an index beyond items, so items must
     * match the grid's count.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
