/*
 * Turns a content-type lambda that takes an item into one that takes an index into a fixed list.
 */
package quabevio.melvovio.fragments.search.views

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws here.
        return contentType.invoke(items[index])
    }
}
