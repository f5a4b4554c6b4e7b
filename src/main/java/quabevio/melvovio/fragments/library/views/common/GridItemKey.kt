/*
 * Uses an item's productId as its grid key, so keys stay distinct only while productIds do.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

internal object GridItemKey : (ILibraryItem) -> Any {
    override fun invoke(libraryItem: ILibraryItem): Any {
        return libraryItem.productId
    }
}
