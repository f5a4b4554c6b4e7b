/*
 * Adapts a LibraryViewModel into a one-argument callback: each call passes the given
 * AudioBookDownloadItem straight to manageAudioCancelDownload, with no filtering or extra state.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class CancelDownloadFunction(
    private val libraryViewModel: LibraryViewModel,
) : Function1<AudioBookDownloadItem, Unit> {
    override fun invoke(audioDownloadItem: AudioBookDownloadItem) {
        libraryViewModel.manageAudioCancelDownload(audioDownloadItem)
    }
}
