/*
 * Writes offload storage data into the view model's state and then sets its offload loading flag
 * to false.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.LibraryOffloadStorageData

/**
 * Updates the offload storage state.
 */
internal class OffloadStorageUpdate(
    private val viewModel: LibraryViewModel,
    private val libraryOffloadStorageData: LibraryOffloadStorageData
) {
    suspend operator fun invoke() {
        viewModel._offloadStorageData.value = libraryOffloadStorageData
        // The loading flag drops only after the data is assigned, so anything that sees loading
        // end already has the new data.
        viewModel._offloadStorageDataLoading.value = false
    }
}
