/*
 * Maps a lazy list index to an item key by applying key to that index's entry.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal class TagsVariantItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
