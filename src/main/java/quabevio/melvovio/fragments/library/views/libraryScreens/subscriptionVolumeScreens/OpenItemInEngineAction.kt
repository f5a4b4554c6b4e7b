/*
 * Callback passed as onOpenLibraryItemInEngine; it forwards the item and its index unchanged to
 * the library view model's method of the same name.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal class OpenItemInEngineAction(private val viewModel: LibraryViewModel) :
    (ILibraryItem, Int) -> Unit {
    override operator fun invoke(item: ILibraryItem, index: Int) {
        viewModel.onOpenLibraryItemInEngine(item, index)
    }
}
