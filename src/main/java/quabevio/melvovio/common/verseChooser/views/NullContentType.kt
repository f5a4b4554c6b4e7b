/*
 * Returns null for any element, so all items share one content type.
 */
package quabevio.melvovio.common.verseChooser.views

private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
