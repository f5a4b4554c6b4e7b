/*
 * Turns a per-element key function into a per-index one by reading items[index].
 */
package quabevio.melvovio.common.verseChooser.views

private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
