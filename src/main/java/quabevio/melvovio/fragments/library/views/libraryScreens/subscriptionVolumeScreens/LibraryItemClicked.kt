/*
 * Click callback that passes the tapped item straight to the view model; its equality follows the
 * wrapped view model.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal data class LibraryItemClicked(private val viewModel: LibraryViewModel): (ILibraryItem) -> Unit {
    override fun invoke(item: ILibraryItem) = viewModel.onLibraryItemClicked(item)
}
