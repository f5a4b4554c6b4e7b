/*
 * Turns a key function of index and item into a key lookup by index alone over items.
 */
package quabevio.melvovio.fragments.annotations.views.common

class NotesHighlightsKeyFactory(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key.invoke(index, items[index])
}
