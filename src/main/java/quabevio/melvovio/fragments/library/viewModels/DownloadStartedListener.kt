/*
 * Forwards each started download's id to the view model's downloadStarted.
 */
package quabevio.melvovio.fragments.library.viewModels

internal class DownloadStartedListener(
    private val viewModel: LibraryViewModel
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        viewModel.downloadStarted(id)
    }
}
