/*
 * Item key function that ignores the position and keys each library item by its productId.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

internal object SearchContentListItemProductId : (Int, ILibraryItem) -> Any {
    override fun invoke(index: Int, libraryItem: ILibraryItem): Any = libraryItem.productId
}
