package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.ManageAudioData

/**
 * Updates the manage audio storage state on the main thread.
 */
internal class ManageAudioStorageUpdate(
    private val viewModel: LibraryViewModel,
    private val audioStorageData: ManageAudioData
) {
    suspend operator fun invoke() {
        // The data is set before the loading flag is cleared, so observers never see loading end
        // without data.
        viewModel._manageAudioStorageData.value = audioStorageData
        viewModel._manageAudioStorageLoading.value = false
    }
}
