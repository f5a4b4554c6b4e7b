/*
 * Argument-less function object that notifies the view model through downloadFilesCountChanged.
 */
package quabevio.melvovio.fragments.library.viewModels

internal class DownloadFilesCountListener(
    private val viewModel: LibraryViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.downloadFilesCountChanged()
    }
}
