/*
 * Turns a per-item key function into a per-index key lookup over a fixed list.
 */
package quabevio.melvovio.common.verseChooser

internal class VerseChooserListKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(item: Int): Any {
        return key(items[item])
    }
}
