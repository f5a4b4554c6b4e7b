/*
 * A Boolean callback that ignores its argument and does nothing when invoked.
 */
package quabevio.melvovio.fragments.library.viewModels

internal object OnOpenLibraryItemAction : (Boolean) -> Unit {
    override fun invoke(productIsBook: Boolean) {
    }
}
