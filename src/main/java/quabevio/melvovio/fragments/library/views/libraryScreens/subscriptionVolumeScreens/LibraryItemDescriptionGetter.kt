/*
 * Function object that returns the view model's description for an item, or null when the view
 * model returns null.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal data class LibraryItemDescriptionGetter(private val viewModel: LibraryViewModel): (ILibraryItem) -> String? {
    override fun invoke(item: ILibraryItem) =
    viewModel.getLibraryItemDescription(item)
}
