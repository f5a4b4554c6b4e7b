/*
 * Item callback that asks the view model to toggle the item's favorite state; its equality follows
 * the wrapped view model.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal data class ToggleFavoriteItem(private val viewModel: LibraryViewModel): (ILibraryItem) -> Unit {
    override fun invoke(item: ILibraryItem) = viewModel.toggleItemAsFavorite(item)
}
