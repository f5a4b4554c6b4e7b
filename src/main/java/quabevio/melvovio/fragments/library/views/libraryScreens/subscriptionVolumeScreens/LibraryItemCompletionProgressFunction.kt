/*
 * Asks the view model for an item's completion progress and returns its answer as is, so a null
 * from the view model reaches the caller.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class LibraryItemCompletionProgressFunction(
    private val viewModel: LibraryViewModel
) : (ILibraryItem) -> Double? {
    override fun invoke(item: ILibraryItem): Double? {
        return viewModel.getLibraryItemCompletionProgress(item)
    }
}
