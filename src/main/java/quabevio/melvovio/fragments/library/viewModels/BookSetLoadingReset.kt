package quabevio.melvovio.fragments.library.viewModels

/**
 * Resets the book set volume loading state.
 */
internal class BookSetLoadingReset(private val viewModel: LibraryViewModel) {
    suspend operator fun invoke() {
        // Only clears the flag; any book set data already loaded stays as it was.
        viewModel._loadingBookSetVolumeData.value = false
    }
}
