/*
 * Holds process-wide state that asks the library screen to show a post-purchase tutorial and, for
 * subscriptions with a trial period, a reminder about that plan. requestTutorialToBeShown sets
 * this state, and the screen clears each part through its matching shown-callback.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.iap.events.EventPostPurchaseEvent

object LibrarySubscriptionTutorial {
    var event: EventPostPurchaseEvent? = null
    var showSubscriptionTutorial: Boolean = false
    var subscriptionReminderBasePlan: BasePlan? = null

    fun requestTutorialToBeShown(postPurchaseEvent: EventPostPurchaseEvent) {
        event = postPurchaseEvent
        showSubscriptionTutorial = true

        // The plan is stored only when both feed lookups succeed and the plan has a trial period;
        // otherwise any previously stored plan is left unchanged.
        SubscriptionFeedRepo().getSubscriptionForSubscriptionId(
            postPurchaseEvent.subscription.getInt64AtColumnNamed("subscription_id"),
            SubscriptionFeedParser.subscriptionMarketingFeed.value
        )?.getBasePlanForBasePlanId(postPurchaseEvent.subscription.getInt64AtColumnNamed("billing_id"))?.takeIf {
            it.trialPeriod != null
        }?.let { subscriptionReminderBasePlan = it }
    }

    fun subscriptionReminderShown() {
        subscriptionReminderBasePlan = null
    }

    fun tutorialShown() {
        showSubscriptionTutorial = false
    }
}
