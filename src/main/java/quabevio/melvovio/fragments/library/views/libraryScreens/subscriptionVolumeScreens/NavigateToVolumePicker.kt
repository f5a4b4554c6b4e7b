/*
 * Action that navigates to the volume picker route, passing the billing_id column of the state
 * model's library subscription as the route argument.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumesStateModel
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

internal class NavigateToVolumePicker(
    private val navController: NavHostController,
    private val model: LibrarySubscriptionVolumesStateModel
): () -> Unit {
    override fun invoke() {
        // The id is read each time the action runs, not when it is constructed, so it uses the
        // model's librarySub as of that moment.
        navController.navigate(
            LibraryScreenRoutes.SubscriptionVolumePickerScreen.withArgs(
                // -1 when there is no library subscription
                model.librarySub?.getInt64AtColumnNamed("billing_id") ?: -1L
            )
        )
    }
}
