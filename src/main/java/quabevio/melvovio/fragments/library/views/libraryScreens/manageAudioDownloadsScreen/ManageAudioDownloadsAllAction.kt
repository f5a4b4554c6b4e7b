/*
 * Wraps a LibraryViewModel call as a no-argument callback, so the screen can pass it as a plain ()
 * -> Unit; each call runs the view model again.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

/**
 * ManageAudioDownloadsScreen action — calls libraryViewModel.manageAudioDownloadAll().
 * Lambda: () -> Unit.
 */
class ManageAudioDownloadsAllAction(
    private val libraryViewModel: LibraryViewModel
) : () -> Unit {
    override fun invoke() {
        libraryViewModel.manageAudioDownloadAll()
    }
}
