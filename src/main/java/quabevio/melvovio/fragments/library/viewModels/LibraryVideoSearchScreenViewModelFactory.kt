/*
 * Supplies the product id, grid flag and view mode to LibraryVideoSearchScreenViewModel, whose
 * constructor needs arguments that the provider cannot pass without a factory.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum

class LibraryVideoSearchScreenViewModelFactory(
    private val productId: Long,
    private val isGrid: Boolean,
    private val libraryViewMode: LibraryViewModeEnum
): ViewModelProvider.Factory{
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for an unrelated class fails with IllegalArgumentException instead of reaching
        // the unchecked cast.
        if(!modelClass.isAssignableFrom(LibraryVideoSearchScreenViewModel::class.java)){
            throw IllegalArgumentException("Unknown View Model Class")
        }
        return LibraryVideoSearchScreenViewModel(productId, isGrid,libraryViewMode) as T
    }
}
