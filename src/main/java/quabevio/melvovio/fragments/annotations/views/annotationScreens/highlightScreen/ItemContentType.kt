/*
 * Adapts a per-highlighter content-type function to the index-based form a lazy layout expects by
 * passing items[index] on.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import unnamed.Highlighter

class ItemContentType(
    private val contentType : (Highlighter) -> Any?,
    private val items       : List<Highlighter>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
