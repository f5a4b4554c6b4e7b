/*
 * Passes an item and an integer library id to the view model's open-in-engine handler. Both
 * arguments keep the order in which they were received.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class OpenLibraryItemInEngineFunction(
    private val viewModel: LibraryViewModel
) : (ILibraryItem, Int) -> Unit {
    override fun invoke(item: ILibraryItem, libraryId: Int) {
        return viewModel.onOpenLibraryItemInEngine(item, libraryId)
    }
}
