/*
 * Content-type lambda that ignores its argument and always returns null.
 */
package quabevio.melvovio.firstRun.views

object BibleChooserGridItemsNoContentType6 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
