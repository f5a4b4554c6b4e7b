/*
 * Adapts an item-based content-type function to the index-based form by passing it items[index]
 * from the captured list.
 */
package quabevio.melvovio.fragments.library.views.common

class GridItemContentTypeAt(
    private val contentType : (Any?) -> Any?,
    private val items : List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
