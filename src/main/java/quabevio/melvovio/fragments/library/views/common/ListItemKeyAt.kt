/*
 * Adapts an (index, item) key function to an index-only form, passing both the index and
 * items[index].
 */
package quabevio.melvovio.fragments.library.views.common

class ListItemKeyAt(
    private val key : (Int,Any?) -> Any,
    private val items : List<Any?>
) : (Int) -> Any {
    override fun invoke(index : Int): Any {
        return key(index,items[index])
    }
}
