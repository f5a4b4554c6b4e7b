/*
 * Sets the view model's library loading flag to false each time it is invoked.
 */
package quabevio.melvovio.fragments.library.viewModels

/**
 * Resets the library loading state.
 */
internal class DisplayDocumentsLoadingReset(private val viewModel: LibraryViewModel) {
    suspend operator fun invoke() {
        viewModel._loadingLibraryData.value = false
    }
}
