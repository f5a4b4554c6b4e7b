/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package quabevio.melvovio.fragments.annotations.views.common

class RibbonsItemContentType(
    val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
