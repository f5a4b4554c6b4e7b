/*
 * Adapts a key function of position and item to a lookup by index over a fixed item list.
 */
package quabevio.melvovio.fragments.search.views

class ItemKeyProvider(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(position: Int): Any {
        val item = items[position]
        return key.invoke(position, item)
    }
}
