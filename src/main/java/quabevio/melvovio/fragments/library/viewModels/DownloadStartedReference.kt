/*
 * Wraps a LibrarySplitViewModel as a function that passes each product id to downloadStarted.
 */
package quabevio.melvovio.fragments.library.viewModels

private class DownloadStartedReference(private val viewModel: LibrarySplitViewModel) : ( Long ) -> Unit {
    override fun invoke(productId: Long) = viewModel.downloadStarted(productId)
}
