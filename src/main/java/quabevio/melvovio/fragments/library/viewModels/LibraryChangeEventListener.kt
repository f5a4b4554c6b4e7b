/*
 * Function object that hands each LibraryChangedEventArgs unchanged to the view model's
 * libraryChangeEvent.
 */
package quabevio.melvovio.fragments.library.viewModels

import unnamed.LibraryChangedEventArgs

internal class LibraryChangeEventListener(
    private val viewModel: LibraryViewModel
) : (LibraryChangedEventArgs) -> Unit {
    override fun invoke(event: LibraryChangedEventArgs) {
        viewModel.libraryChangeEvent(event);
    }
}
