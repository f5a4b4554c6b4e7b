/*
 * Exposes LibraryViewModel.manageAudioDownloadItem as a Function1 so it can be passed where a
 * lambda is expected; each call forwards its AudioBookDownloadItem unchanged.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class ManageDownloadItemFunction(
    private val libraryViewModel: LibraryViewModel,
) : Function1<AudioBookDownloadItem, Unit> {
    override fun invoke(audioDownloadItem: AudioBookDownloadItem) {
        libraryViewModel.manageAudioDownloadItem(audioDownloadItem)
    }
}
