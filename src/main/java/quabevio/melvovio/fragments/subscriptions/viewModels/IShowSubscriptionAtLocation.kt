/*
 * Declares a location and a nullable boolean state flow that tells observers whether the
 * subscription ad shows there.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import kotlinx.coroutines.flow.StateFlow

interface IShowSubscriptionAtLocation {

    val location: SubscriptionLocationsEnum
    val showSubscriptionAd: StateFlow<Boolean?>

}
