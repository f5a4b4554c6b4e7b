/*
 * Callback that navigates the held NavHostController to the renew-previous subscription volume
 * screen route on each call.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

private class OpenRenewPreviousAction(
    private val navController: NavHostController
): () -> Unit {

    override fun invoke() {
        navController.navigate(LibraryScreenRoutes.SubscriptionVolumeRenewPreviousScreen.route)
    }

}
