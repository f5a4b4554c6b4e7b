/*
 * Forwards each failed download's id to the view model's downloadFailed.
 */
package quabevio.melvovio.fragments.library.viewModels

internal class DownloadFailedListener(private val viewModel: LibraryViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) {
        viewModel.downloadFailed(id)
    }
}
