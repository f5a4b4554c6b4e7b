/*
 * Gives every index a null content type; the list read still enforces bounds.
 */
package quabevio.melvovio.fragments.annotations.views.common

class NotesHighlightsContentType(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
