/*
 * Opens the volume picker for the subscription held in the state model, as OpenVolumePicker does
 * for a known record.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumesStateModel
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

internal class SubscriptionVolumePickerNavigator(
    private val navController: NavHostController,
    private val model: LibrarySubscriptionVolumesStateModel
) : Function0<Unit> {
    // () -> navController.navigate(...)
    override operator fun invoke() {
        // librarySub is read at click time; if it is null, the route gets product id -1L rather
        // than failing.
        navController.navigate(
            LibraryScreenRoutes.SubscriptionVolumePickerScreen.withArgs(
                productId = model.librarySub?.getInt64AtColumnNamed("billing_id")
                    ?: -1L,
            )
        )
    }
}
