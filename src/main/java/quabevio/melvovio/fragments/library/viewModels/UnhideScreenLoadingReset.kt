package quabevio.melvovio.fragments.library.viewModels

/**
 * Resets the unhide screen loading state.
 */
internal class UnhideScreenLoadingReset(private val viewModel: LibraryViewModel) {
    suspend operator fun invoke() {
        // Only clears the flag; the unhide screen contents are left untouched.
        viewModel._unhideScreenLoading.value = false
    }
}
