/*
 * Function object that forwards an item to the view model's completion-progress lookup; a null
 * result passes through unchanged to the caller.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal data class LibraryItemCompletionProgressGetter(private val viewModel: LibraryViewModel): (ILibraryItem) -> Double? {
    override fun invoke(item: ILibraryItem): Double? =
        viewModel.getLibraryItemCompletionProgress(item)
}
