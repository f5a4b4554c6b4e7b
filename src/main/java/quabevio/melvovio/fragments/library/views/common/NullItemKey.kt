/*
 * Key function that returns null for any item, whatever its value.
 */
package quabevio.melvovio.fragments.library.views.common

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
