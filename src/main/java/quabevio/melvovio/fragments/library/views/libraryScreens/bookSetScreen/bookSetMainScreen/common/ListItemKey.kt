/*
 * Keys lazy-list items by productId for resources and products, and by index for anything else.
 * Keys must be unique, so two items with the same productId would clash.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

internal object ListItemKey : (Int, Any) -> Any {
    override fun invoke(index: Int, item: Any) =
        when (item) {
            is Resource2 -> item.productId
            is ILibraryProduct -> item.productId
            else -> index
        }
}
