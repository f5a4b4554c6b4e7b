/*
 * Turns a per-item key function into a key lookup by index over a list.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
): (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }

}
