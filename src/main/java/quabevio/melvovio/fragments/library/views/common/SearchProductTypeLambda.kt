/*
 * Gives every product row the content type null; reading items[index] only makes an out-of-range
 * index throw.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

internal class SearchProductTypeLambda(private val items: List<ILibraryProduct>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Products have no distinct content type.
        items[index]
        return null
    }
}
