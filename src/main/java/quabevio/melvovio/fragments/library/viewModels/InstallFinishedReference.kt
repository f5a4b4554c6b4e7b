/*
 * Wraps a LibrarySplitViewModel as a function that passes each product id to installFinished.
 */
package quabevio.melvovio.fragments.library.viewModels

private class InstallFinishedReference(private val viewModel: LibrarySplitViewModel) : ( Long ) -> Unit {
    override fun invoke(productId: Long) = viewModel.installFinished(productId)
}
