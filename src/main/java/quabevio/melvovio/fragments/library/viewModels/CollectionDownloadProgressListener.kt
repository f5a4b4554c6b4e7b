/*
 * Function object that forwards a download id and its Double progress to the view model's
 * updateCollectionDownloadProgress.
 */
package quabevio.melvovio.fragments.library.viewModels

internal class CollectionDownloadProgressListener(private val viewModel: LibraryViewModel) : (Long, Double) -> Unit {
    override fun invoke(id: Long, progress: Double) {
        viewModel.updateCollectionDownloadProgress(id, progress)
    }
}
