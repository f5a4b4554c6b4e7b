/*
 * Builds navigation route strings for the subscription screens. Each object pairs a fixed base
 * route with a withArgs function that appends its arguments as slash-separated path segments. The
 * const values are string keys named after the segments they label.
 * javaCompatWithPrefSubscriptionId forwards to the overview's withArgs with all but two arguments
 * fixed.
 */
package quabevio.melvovio.fragments.subscriptions.views.navigation

import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum

sealed class SubscriptionScreenRoutes(val route: String) {
    data object SubscriptionOverviewScreen: SubscriptionScreenRoutes("subscription_overview_screen") {
        const val prefSubscriptionSet = "prefSubscriptionSet"
        const val preferredFlavor = "preferredFlavor"
        const val preferredBasePlanId = "preferredBasePlanId"
        const val desiredProductId = "desiredProductId"
        const val prefSubscriptionId = "prefSubscriptionId"
        const val fromLocationEnum = "fromLocationEnum"
        const val shouldShowBackButton = "shouldShowBackButton"

        fun withArgs(
            prefFlavor: String? = "none",
            prefSubscriptionId: Long? = -1,
            prefBasePlanId: Long? = -1,
            prefSubscriptionSet: String? = "none",
            fromLocationEnum: SubscriptionLocationsEnum,
            desiredProductId: Long? = -1,
            shouldShowBackButton: Boolean = true
        ): String {
            // Segments always come in this order, and a null becomes "none" or -1 so no segment is
            // empty; for example, passing only a location whose id is 3 gives
            // subscription_overview_screen/none/-1/-1/none/3/-1/true.
            return route +
                    "/${prefFlavor ?: "none"}" +
                    "/${prefSubscriptionId ?: -1}" +
                    "/${prefBasePlanId ?: -1}" +
                    "/${prefSubscriptionSet ?: "none"}" +
                    "/${fromLocationEnum.id}" +
                    "/${(desiredProductId ?: -1)}" +
                    "/${shouldShowBackButton ?: true}"
        }

        /**
         * Only the subscription id and location vary here; a null id becomes -1, and the back
         * button flag keeps withArgs' default of true.
         */
        fun javaCompatWithPrefSubscriptionId(prefSubscriptionId: Long? = -1, fromLocationEnum: SubscriptionLocationsEnum): String {
            return withArgs(
                prefFlavor = "none",
                prefSubscriptionId = prefSubscriptionId ?: -1L,
                prefBasePlanId = -1,
                prefSubscriptionSet = "none",
                fromLocationEnum = fromLocationEnum,
                desiredProductId = -1,
            )
        }
    }

    data object SubscriptionPurchasedDialog: SubscriptionScreenRoutes("subscription_purchased_dialog") {
        const val basePlanId = "basePlanId"
        /**
         * Appends the id as a single segment, so 42 gives subscription_purchased_dialog/42.
         */
        fun withArgs(basePlanId: Long): String {
            return route + "/${basePlanId}"
        }
    }

    data object SubscriptionVolumeSimpleBrowseScreen: SubscriptionScreenRoutes("subscription_volume_simple_browse_screen") {
        const val subscriptionId = "subscriptionId"
        fun withArgs(subscriptionId: Long): String {
            return route + "/${subscriptionId}"
        }
    }
}
