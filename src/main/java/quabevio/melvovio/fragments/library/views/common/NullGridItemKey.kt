/*
 * Ignores its argument and returns null for every item passed to it.
 */
package quabevio.melvovio.fragments.library.views.common

object NullGridItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }

}
