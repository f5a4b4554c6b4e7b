/*
 * Content-type lambda that returns null for every item it is given.
 */
package quabevio.melvovio.fragments.search.views

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
