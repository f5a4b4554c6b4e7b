/*
 * Item callback that forwards to the view model's offload handler, without the hide step that
 * OffloadAndHideLibraryItem adds.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal data class OffloadLibraryItem(private val viewModel: LibraryViewModel): (ILibraryItem) -> Unit {
    override fun invoke(item: ILibraryItem) = viewModel.onOffloadLibraryItem(item)
}
