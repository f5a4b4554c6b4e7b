/*
 * Builds navigation options that pop the back stack to the subscriptions-loading route for
 * launchedFrom, configured by inclusivePopUpTo; a null launchedFrom becomes an empty argument.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavOptionsBuilder

internal class SubscriptionNavOptions(
  private val launchedFrom: String?
): (NavOptionsBuilder) -> Unit {
  override fun invoke(builder: NavOptionsBuilder) {
    builder.popUpTo(FirstRunScreenRoutes.SubscriptionsLoadingRoute.withArgs(launchedFrom?: ""), inclusivePopUpTo)
  }
}
