/*
 * Maps every library item to an empty string; it never returns null, despite the nullable return
 * type.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

internal object EmptyText : (ILibraryItem) -> String? {
    override fun invoke(product: ILibraryItem): String? {
        return ""
    }
}
