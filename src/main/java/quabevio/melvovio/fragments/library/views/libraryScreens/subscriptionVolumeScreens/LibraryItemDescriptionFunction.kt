/*
 * Asks the view model for an item's description text and returns its answer as is, so a null from
 * the view model reaches the caller.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class LibraryItemDescriptionFunction(
    private val viewModel: LibraryViewModel
) : (ILibraryItem) -> String? {
    override fun invoke(item: ILibraryItem): String? {
        return viewModel.getLibraryItemDescription(item)
    }
}
