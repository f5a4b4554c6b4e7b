/*
 * Supplies lazy-list keys by passing each index and its entry in items to the caller's key
 * function.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

internal class SearchItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<ILibraryItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
