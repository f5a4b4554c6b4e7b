/*
 * Opens the subscription overview screen when invoked. It builds the route from the recommended
 * location's flavor and marks the origin as RECOMMENDED.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import android.content.Context
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.RecommendedLocation
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes

internal class SubscriptionItemLaunch(
    private val context: Context,
    private val location: RecommendedLocation
): () -> Unit {
    override fun invoke() {
        // Uses the context captured at construction, not one obtained when the callback fires.
        SubscriptionLauncher.launchSubscriptionActivity(
            context,
            SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                location.flavor,
                fromLocationEnum = SubscriptionLocationsEnum.RECOMMENDED
            )
        )
    }

}
