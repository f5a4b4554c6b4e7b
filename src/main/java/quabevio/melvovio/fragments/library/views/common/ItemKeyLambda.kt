/*
 * Turns an item-based key function into an index-based one by looking up items[index] first.
 */
package quabevio.melvovio.fragments.library.views.common

internal class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
