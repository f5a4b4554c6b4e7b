/*
 * Hands a resource straight to the view model's background-audio handler. Unlike the navigation
 * functions here, it needs no navigation controller.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class PlayAudioInBackgroundFunction(
    private val viewModel: LibraryViewModel
) : (Resource2) -> Unit {
    override fun invoke(resource: Resource2) {
        return viewModel.onPlayAudioInBackground(resource)
    }
}
