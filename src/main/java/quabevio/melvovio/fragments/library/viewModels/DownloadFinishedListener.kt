/*
 * Forwards each finished download's id to the view model's downloadFinished.
 */
package quabevio.melvovio.fragments.library.viewModels

internal class DownloadFinishedListener(private val viewModel: LibraryViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) {
        viewModel.downloadFinished(id)
    }
}
