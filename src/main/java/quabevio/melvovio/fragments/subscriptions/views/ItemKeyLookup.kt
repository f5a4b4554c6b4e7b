/*
 * Same index-to-item adapter, producing keys; an out-of-range index throws from the list access.
 */
package quabevio.melvovio.fragments.subscriptions.views

@Suppress("UNCHECKED_CAST")
class ItemKeyLookup<T>(
    private val key: (item: T) -> Any,
    private val items: List<T?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index] as T
        return key(item)
    }
}
