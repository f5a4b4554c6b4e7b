/*
 * Maps any item, including null, to null.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

internal object NullItemMapping: (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }

}
