/*
 * Adapts a list of items into a function from an item's index to that item's content type.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

class CollectionContentType(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
