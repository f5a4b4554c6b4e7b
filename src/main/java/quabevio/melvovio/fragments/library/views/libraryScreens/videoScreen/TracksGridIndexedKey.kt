/*
 * Turns a key function of index and item into the index-only form a lazy grid calls, by fetching
 * the item at that index from the list.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

class TracksGridIndexedKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
