/*
 * Adapts a per-element content-type function into a per-index one by looking up items[index]
 * first.
 */
package quabevio.melvovio.common.verseChooser.views

private class ItemContentTypeLambda(
    private val contentType: ((Any?) -> Any?),
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
