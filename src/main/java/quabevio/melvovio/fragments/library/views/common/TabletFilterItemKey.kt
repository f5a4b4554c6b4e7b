/*
 * Builds a lazy-list key from an index by calling key with that index and its entry.
 */
package quabevio.melvovio.fragments.library.views.common

class TabletFilterItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return this.key(index, this.items.get(index))
    }

}
