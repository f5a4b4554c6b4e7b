/*
 * Gives every item row the content type null; reading items[index] only makes an out-of-range
 * index throw.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

internal class SearchItemTypeLambda(private val items: List<ILibraryItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items have no distinct content type.
        items[index]
        return null
    }
}
