/*
 * Index-based key callback that looks up items[index] and returns key applied to it; an
 * out-of-range index throws.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

class ItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
