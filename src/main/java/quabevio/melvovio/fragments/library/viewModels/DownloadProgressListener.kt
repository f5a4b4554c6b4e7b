/*
 * Forwards a download id and its Int progress to the view model's updateDownloadProgress.
 */
package quabevio.melvovio.fragments.library.viewModels

internal class DownloadProgressListener(private val viewModel: LibraryViewModel) : (Long, Int) -> Unit {
    override fun invoke(id: Long, progress: Int) {
        viewModel.updateDownloadProgress(id, progress)
    }
}
