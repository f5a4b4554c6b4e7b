/*
 * Wraps a LibraryViewModel as a no-argument callback that forwards each call to its
 * manageAudioCancelAllDownload method.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class CancelAllDownloadsFunction(
    private val libraryViewModel: LibraryViewModel,
) : Function0<Unit> {
    override fun invoke() {
        libraryViewModel.manageAudioCancelAllDownload()
    }
}
