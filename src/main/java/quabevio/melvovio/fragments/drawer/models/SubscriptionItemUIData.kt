/*
 * Bundles the main-menu location, a study-pack icon and a subscription for one drawer item; any of
 * them may be null.
 */
package quabevio.melvovio.fragments.drawer.models

import quabevio.melvovio.fragments.subscriptions.data.MainMenuLocation
import quabevio.melvovio.fragments.subscriptions.data.Subscription

data class SubscriptionItemUIData(
    val mainMenu: MainMenuLocation?,
    val studyPackIcon: Int?,
    val subscription: Subscription?
)
