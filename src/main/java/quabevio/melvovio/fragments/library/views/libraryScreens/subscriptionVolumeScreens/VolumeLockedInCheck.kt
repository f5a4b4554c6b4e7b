/*
 * Navigates back once the chosen volumes have been locked in successfully.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel

private class VolumeLockedInCheck(
    private val pickerStateModel: LibrarySubscriptionVolumePickerStateModel,
    private val onBackPressed: () -> Unit
) {
    suspend fun check() {
        // Only an explicit true triggers the back action, while false or null do nothing.
        if (pickerStateModel.chosenVolumesLockedInSuccess == true) {
            onBackPressed()
        }
    }
}
