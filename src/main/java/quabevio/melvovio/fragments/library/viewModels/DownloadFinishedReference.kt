/*
 * Wraps a LibrarySplitViewModel as a function that passes each product id to downloadFinished.
 */
package quabevio.melvovio.fragments.library.viewModels

private class DownloadFinishedReference(private val viewModel: LibrarySplitViewModel) : ( Long ) -> Unit {
    override fun invoke(productId: Long) = viewModel.downloadFinished(productId)
}
