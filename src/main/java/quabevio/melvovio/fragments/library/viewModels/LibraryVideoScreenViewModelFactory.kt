/*
 * Builds a LibraryVideoScreenViewModel for the ViewModelProvider by keeping the product id, grid
 * flag and view mode and passing them to its constructor.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum

class LibraryVideoScreenViewModelFactory(private val productId: Long, private val isGrid: Boolean,private val libraryViewMode: LibraryViewModeEnum) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Unrelated classes are rejected here, so the unchecked cast below only runs for a
        // matching request.
        if (!modelClass.isAssignableFrom(LibraryVideoScreenViewModel::class.java))
            throw IllegalArgumentException("Unknown View Model Class")
        return LibraryVideoScreenViewModel(productId, isGrid, libraryViewMode) as T
    }
}
