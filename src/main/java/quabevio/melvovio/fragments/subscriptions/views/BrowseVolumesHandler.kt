/*
 * Turns string actions into navigation: only "browseVolumes" opens the simple volume browse screen
 * for this subscription, and any other action or null does nothing.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes

class BrowseVolumesHandler(
    private val navController: NavHostController,
    private val subscription: Subscription,
) : (String?) -> Unit {
    override fun invoke(action: String?) {
        if (action == "browseVolumes") {
            // A subscription without an id is passed to the route as -1L.
            navController.navigate(SubscriptionScreenRoutes.SubscriptionVolumeSimpleBrowseScreen.withArgs(subscription.subscriptionId ?: -1L))
        }
    }
}
