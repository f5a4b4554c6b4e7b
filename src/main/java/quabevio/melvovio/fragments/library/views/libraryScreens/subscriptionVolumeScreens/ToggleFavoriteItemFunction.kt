/*
 * Forwards an item to the view model's toggleItemAsFavorite, so each call triggers one toggle
 * rather than setting a fixed favorite state.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class ToggleFavoriteItemFunction(
    private val viewModel: LibraryViewModel
) : (ILibraryItem) -> Unit {
    override fun invoke(item: ILibraryItem) {
        return viewModel.toggleItemAsFavorite(item)
    }
}
