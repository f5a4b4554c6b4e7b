/*
 * Maps a lazy list index to a content type by applying contentType to the entry at that index.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal class TagsVariantItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
