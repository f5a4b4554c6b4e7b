/*
 * Supplies a content-type function that returns null for every item.
 */
package quabevio.melvovio.common.verseChooser

internal object VerseChooserListDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(contentType: Any?): Nothing? = null
}
