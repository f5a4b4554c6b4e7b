/*
 * Supplies lazy-list keys for product rows by passing each index and its entry in items to the
 * caller's key function.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

internal class SearchProductKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<ILibraryProduct>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
