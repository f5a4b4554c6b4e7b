/*
 * Wraps a LibrarySplitViewModel as a function that forwards the byte total and percent complete to
 * updateDownloadProgress.
 */
package quabevio.melvovio.fragments.library.viewModels

private class UpdateDownloadProgressReference(private val viewModel: LibrarySplitViewModel) : (Long, Int) -> Unit {
    override fun invoke(bytesTotal: Long, percComplete: Int) = viewModel.updateDownloadProgress(bytesTotal, percComplete)
}
