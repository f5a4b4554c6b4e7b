/*
 * Adapts a per-item content-type function into a per-index lookup over a fixed item list.
 */
package quabevio.melvovio.common.verseChooser

internal class VerseChooserListContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
