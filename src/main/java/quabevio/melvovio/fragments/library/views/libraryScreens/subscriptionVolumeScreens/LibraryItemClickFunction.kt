/*
 * Wraps the library view model's item-click handler as a one-argument function object, so a tapped
 * item is forwarded unchanged to that handler.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class LibraryItemClickFunction(
    private val viewModel: LibraryViewModel
) : (ILibraryItem) -> Unit {
    override fun invoke(item: ILibraryItem) {
        return viewModel.onLibraryItemClicked(item)
    }
}
