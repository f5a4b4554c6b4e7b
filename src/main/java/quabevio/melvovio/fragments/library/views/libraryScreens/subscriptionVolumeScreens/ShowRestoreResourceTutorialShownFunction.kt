/*
 * Takes no arguments and reports to the view model that the restore-resource tutorial has been
 * shown.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class ShowRestoreResourceTutorialShownFunction(
    private val viewModel: LibraryViewModel
) : () -> Unit {
    override fun invoke() {
        return viewModel.onShowRestoreResourceTutorialShown()
    }
}
