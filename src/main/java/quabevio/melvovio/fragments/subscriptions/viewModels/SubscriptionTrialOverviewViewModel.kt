/*
 * Builds the trial overview screen's state once, at construction. It scans the current value of
 * the shared marketing feed for the subscription whose id equals subscriptionId, picks that
 * subscription's starting base plan from the A/B variant, and wraps location, subscription and
 * plan in overviewStateModel. The feed is read only here, so a feed value that arrives later does
 * not change the state.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel

import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionABCDVariant
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionTrialOverviewStateModel

class SubscriptionTrialOverviewViewModel(
    val fromLocation: SubscriptionLocationsEnum,
    val subscriptionId: Long,
    val optSelectedBasePlanId: Long
) : ViewModel() {
    private val subscriptionFeedRepo: SubscriptionFeedRepo = SubscriptionFeedRepo()
    private val subscriptionVariant = SubscriptionABCDVariant()

    private var subscription: Subscription? = null

    private var basePlan: BasePlan? = null

    val overviewStateModel: SubscriptionTrialOverviewStateModel

    init {
        val feed = SubscriptionFeedParser.subscriptionMarketingFeed.value
        feed?.let {
            // An id of -1 skips the search and leaves subscription and basePlan null, as does a
            // null feed value.
            if (subscriptionId != -1L) {
                for (nextSub in it.subscriptions) {
                    if (nextSub.subscriptionId == subscriptionId) {
                        subscription = nextSub
                        // Variant 2024060504 starts on the yearly plan, all others on the monthly plan
                        basePlan = if (subscriptionVariant.getVariant() == 2024060504) {
                            subscription?.getYearlyBasePlan()
                        } else {
                            subscription?.getMonthlyBasePlan()
                        }
                        // Stops at the first match, so if ids repeat, the earliest subscription in
                        // the feed wins.
                        break
                    }
                }
            }
        }

        overviewStateModel =
            SubscriptionTrialOverviewStateModel(fromLocation, subscription, basePlan)
    }
}
