/*
 * Adapts a per-item content-type function into an index-based lookup over a list.
 */
package quabevio.melvovio.fragments.subscriptions.views

@Suppress("UNCHECKED_CAST")
class ItemContentTypeLookup<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The unchecked cast lets a null entry reach contentType unchanged.
        val item = items[index] as T
        return contentType(item)
    }
}
