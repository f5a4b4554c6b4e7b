/*
 * Turns a key lambda that takes an item into one that takes an index, by looking the item up in
 * the list.
 */
package quabevio.melvovio.fragments.search.views

class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
