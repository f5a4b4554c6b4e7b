/*
 * Menu item click handler that runs onDismiss first, then the item's callback.
 */
package quabevio.melvovio.fragments.library.views.common

class LibraryOverflowMenuItemClick(
    val onDismiss: () -> Unit,
    val menuItem: LibraryOverflowItem
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        menuItem.callback()
    }
}
