/*
 * Item callback that forwards the item to the view model's download-cancel handler; as a data
 * class, instances wrapping the same view model compare equal.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal data class CancelLibraryItemDownload(private val viewModel: LibraryViewModel): (ILibraryItem) -> Unit {
    override fun invoke(item: ILibraryItem) = viewModel.onCancelLibraryItemDownload(item)
}
