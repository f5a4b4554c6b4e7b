/*
 * Reports no content type for any row, always returning null, though it still indexes the list, so
 * an out-of-range index throws.
 */
package quabevio.melvovio.fragments.library.views.common

class ListItemContentTypeAt(
    private val items : List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val dummy = items[index]
        return null
    }
}
