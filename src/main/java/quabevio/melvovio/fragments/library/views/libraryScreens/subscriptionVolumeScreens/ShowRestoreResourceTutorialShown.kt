/*
 * Callback that tells the view model the restore-resource tutorial has been shown.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal data class ShowRestoreResourceTutorialShown(private val viewModel: LibraryViewModel): () -> Unit {
    override fun invoke() {
        viewModel.onShowRestoreResourceTutorialShown()
    }
}
