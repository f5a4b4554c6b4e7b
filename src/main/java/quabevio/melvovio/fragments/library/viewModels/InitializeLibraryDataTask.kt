/*
 * Pushes the given filters, current filter and sort map into the view model's state holders. It
 * then clears the loading flag and marks updates as already checked. Filter counts are recomputed
 * only after all of this state is set.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.LibraryFilter

import java.util.LinkedHashMap

internal class InitializeLibraryDataTask(
    private val viewModel: LibraryViewModel,
    private val allFilters: List<LibraryFilter>,
    private val currentFilter: LibraryFilter,
    private val sorts: LinkedHashMap<Int, String>
) {
    suspend fun run() {
        viewModel._availableFilters.value = allFilters;
        viewModel._curFilter.value = currentFilter;
        viewModel._availableSorts.value = sorts;

        viewModel._loadingLibraryData.value = false
        viewModel.alreadyCheckedForUpdates = true;

        viewModel.updateFilterCounts();
    }
}
