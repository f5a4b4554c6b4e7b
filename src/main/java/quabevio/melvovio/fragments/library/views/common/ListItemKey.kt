/*
 * Keys a list row by the item's productId, ignoring the index it is also given.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

internal object ListItemKey : (Int,ILibraryItem) -> Any {
    override fun invoke(index : Int, libraryItem: ILibraryItem): Any {
        return libraryItem.productId
    }
}
