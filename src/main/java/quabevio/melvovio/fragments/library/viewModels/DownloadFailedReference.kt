/*
 * Wraps a LibrarySplitViewModel as a function that passes each product id to downloadFailed.
 */
package quabevio.melvovio.fragments.library.viewModels

private class DownloadFailedReference(private val viewModel: LibrarySplitViewModel) : ( Long ) -> Unit {
    override fun invoke(productId: Long) = viewModel.downloadFailed(productId)
}
