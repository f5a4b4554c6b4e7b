/*
 * Wraps the library view model's offload-and-hide handler as a one-argument function object, so
 * each item passed in is forwarded unchanged to that handler.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class OffloadAndHideLibraryItemFunction(
    private val viewModel: LibraryViewModel
) : (ILibraryItem) -> Unit {
    override fun invoke(item: ILibraryItem) {
        return viewModel.onOffloadAndHideLibraryItem(item)
    }
}
