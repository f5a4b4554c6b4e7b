/*
 * Chooses the subscription and base plan a subscription-overview screen opens on, and holds that
 * screen's state as a StateFlow. All choosing happens once in init, using the marketing feed
 * already held by SubscriptionFeedParser. It picks the subscription first, then its base plan,
 * then the subscription set and its ordered list. The result seeds a MutableStateFlow whose
 * selection callbacks feed back into updateStateModel, so later picks only replace the current
 * subscription or base plan.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel

import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionSet
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionOverviewStateModel

import core.otFoundation.logging.otSessionStatus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SubscriptionOverviewViewModel (
    val preferredFlavor: String,
    val prefSubscriptionId: Long,
    val preferredBasePlanId: Long,
    val prefSubscriptionSet : String,
    val fromLocation: SubscriptionLocationsEnum,
    val desiredProductId: Long,
    private val shouldShowBackButton: Boolean ) : ViewModel() {

    private val subscriptionFeedRepo = SubscriptionFeedRepo()

    /**
     * An empty list and null subscription and plan are what the state carries when the feed is
     * null or nothing matches.
     */
    private var subscriptions: List<Subscription> = emptyList()
    private var initialSubscription: Subscription? = null
    private var initialBasePlan: BasePlan? = null

    // gets populated in the init()
    private var subscriptionSet: SubscriptionSet? = null

    private val _overviewStateModel : MutableStateFlow<SubscriptionOverviewStateModel>
    val overviewStateModel: StateFlow<SubscriptionOverviewStateModel>

    init {
        otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", fromLocation.buySource)
        // Only the feed's current value is read; if it is null, every lookup below is skipped and
        // the defaults above go into the state.
        val feed = SubscriptionFeedParser.subscriptionMarketingFeed.value

        if (feed != null) {

            // pick initial subscription
            if (preferredFlavor != "none" && preferredFlavor.isNotBlank()){
                // An explicit flavor wins outright: if no subscription has that flavor, this stays
                // null and none of the fallbacks below run.
                initialSubscription =  feed.subscriptions.firstOrNull { it.flavor == preferredFlavor }
            } else {

                val flavorForLocation = subscriptionFeedRepo.getFlavorForLocation(fromLocation, feed)
                val subscriptionForFlavor = subscriptionFeedRepo
                    .getSubscriptionForFlavor(flavorForLocation, feed)
                if (subscriptionForFlavor != null) {
                    initialSubscription = subscriptionForFlavor
                }


                // A positive id replaces the location's pick even when the id lookup returns null,
                // which then lets the set and first-in-order fallbacks take over.
                if (prefSubscriptionId > 0L) {
                    initialSubscription =
                        subscriptionFeedRepo.getSubscriptionForSubscriptionId(prefSubscriptionId,feed)
                }

                if (initialSubscription == null) {
                    if (prefSubscriptionSet != "none" && prefSubscriptionSet.isNotBlank()){
                        initialSubscription = subscriptionFeedRepo
                            .getFirstSubscriptionInSubscriptionSet(prefSubscriptionSet, feed)
                    }
                }

                if (initialSubscription == null) {
                    initialSubscription = subscriptionFeedRepo.getFirstSubscriptionInOrder(feed)
                }

            }

            // pick base plan
            if (preferredBasePlanId > 0L && initialSubscription != null) {

                // If the preferred id matches no plan, initialBasePlan stays null; the
                // subscription's default billing id is only tried in the else branch.
                val basePlan = initialSubscription?.getBasePlanForBasePlanId(preferredBasePlanId)
                if (basePlan != null) {
                    initialBasePlan = basePlan
                }

            } else {
                if (initialSubscription != null) {
                    // With no default billing id, -1 is looked up instead.
                    val basePlanId = initialSubscription?.defaultBillingId ?: -1L

                    val basePlan = initialSubscription?.getBasePlanForBasePlanId(basePlanId)
                    if (basePlan != null){
                        initialBasePlan = basePlan
                    }

                }

            }

            // get the subscription set for the initial state
            val subscriptionId= if (prefSubscriptionId == -1L && preferredBasePlanId == -1L) {
                // The chosen subscription's own id is used only when both preferred ids are -1;
                // otherwise prefSubscriptionId is passed as is, so prefSubscriptionId -1 with
                // preferredBasePlanId 7 sends -1 and 7.
                initialSubscription?.subscriptionId
            } else {
                prefSubscriptionId
            }

            val basePlanId = if (preferredBasePlanId == -1L) {
                initialBasePlan?.basePlanId
            } else {
                preferredBasePlanId
            }

            // When the repo finds no set, the set stays null and the ordered subscriptions stay
            // empty.
            subscriptionSet = subscriptionFeedRepo.getSubscriptionSet(
                feed, fromLocation, preferredFlavor, subscriptionId, basePlanId
            )

            if (subscriptionSet != null) {
                subscriptions = subscriptionFeedRepo.getSubscriptionOrderFromSubscriptionSet(
                    feed, subscriptionSet!!
                )
            }

        }
        // Built whether or not the feed existed; the screen's selection callbacks go through
        // updateStateModel.
        _overviewStateModel = MutableStateFlow(
            SubscriptionOverviewStateModel(
                fromLocation = fromLocation,
                subscription = initialSubscription,
                basePlan = initialBasePlan,
                subscriptions = subscriptions,
                subscriptionSet = subscriptionSet,
                shouldShowBackButton = shouldShowBackButton,
                onSubscriptionSelected = { updateStateModel(subscription = it) },
                onBasePlanSelected = { updateStateModel(basePlan = it) }
            )
        )

        // The request to load subscriptions from core is made only after the state and its
        // read-only view exist.
        overviewStateModel = _overviewStateModel.asStateFlow()
        // loads the subscriptions from core
        subscriptionFeedRepo.getSubscriptionsFromCore()
    }

    /**
     * Null arguments keep the current values, so this can switch a selection but never clear it;
     * update applies the copy atomically to the latest state.
     */
    private fun updateStateModel (subscription: Subscription? = null, basePlan: BasePlan? = null) {
        _overviewStateModel.update { currentState ->
            currentState.copy(
                subscription = subscription ?: currentState.subscription,
                basePlan = basePlan ?: currentState.basePlan
            )
        }
    }

}
