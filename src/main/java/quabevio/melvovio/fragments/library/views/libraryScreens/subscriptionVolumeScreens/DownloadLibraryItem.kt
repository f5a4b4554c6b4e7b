/*
 * Item callback that hands the item to the view model's download handler; it equals any other
 * instance built on the same view model.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal data class DownloadLibraryItem(private val viewModel: LibraryViewModel): (ILibraryItem) -> Unit {
    override fun invoke(item: ILibraryItem) = viewModel.onDownloadLibraryItem(item)
}
