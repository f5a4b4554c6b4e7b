/*
 * Copies the device and library storage figures from one overview object into the view model's
 * state, then clears the overview loading flag.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.AllLibraryStorageData

/**
 * Updates the storage overview state.
 */
internal class StorageOverviewUpdate(
    private val viewModel: LibraryViewModel,
    private val allStorage: AllLibraryStorageData
) {
    suspend operator fun invoke() {
        viewModel._deviceStorage.value = allStorage.deviceStorage
        viewModel._libraryStorage.value = allStorage.libraryStorage
        // Cleared last, so both storage values are already in place when loading is reported as
        // finished.
        viewModel._storageOverviewLoading.value = false
    }
}
