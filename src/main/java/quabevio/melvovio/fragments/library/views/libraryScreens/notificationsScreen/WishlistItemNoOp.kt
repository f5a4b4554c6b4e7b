/*
 * A single shared no-argument function that does nothing when invoked.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

private object WishlistItemNoOp : () -> Unit {
    override fun invoke() {

    }
}
