/*
 * Prepares the trial reminder screen and registers a reminder on request. At construction it looks
 * up the subscription by id in the shared marketing feed through the repo, then looks up that
 * subscription's base plan by basePlanId. It hands both, plus onRemind as a callback, to the state
 * model. onRemind reads basePlan and the feed again at call time.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel

import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionTrialReminderStateModel
import quabevio.melvovio.messaging.repo.IMessagesRepo
import quabevio.melvovio.messaging.repo.MessagesRepo

class SubscriptionTrialReminderViewModel(
    subscriptionId: Long, basePlanId: Long
) : ViewModel() {
    private val messagesRepo: IMessagesRepo = MessagesRepo()
    private val subscriptionFeedRepo: SubscriptionFeedRepo = SubscriptionFeedRepo()

    private var subscription: Subscription? = null

    private var basePlan: BasePlan? = null

    val reminderStateModel: SubscriptionTrialReminderStateModel

    init {

        subscription =
            subscriptionFeedRepo.getSubscriptionForSubscriptionId(
                subscriptionId,
                SubscriptionFeedParser.subscriptionMarketingFeed.value
            )
        subscription?.let { nextSub ->
            nextSub.getBasePlanForBasePlanId(basePlanId)?.let {
                basePlan = it
            }
        }

        reminderStateModel = SubscriptionTrialReminderStateModel(subscription, basePlan, ::onRemind)
    }

    internal fun onRemind() {
        val midwayThroughDayNum = basePlan?.midwayThroughTrialDayNumber
        val reminderId: Long? =
            SubscriptionFeedParser.subscriptionMarketingFeed.value
                ?.let { it.reminderId }

        // Registers only when both the plan's midway day and the feed's reminder id are known;
        // otherwise the call does nothing.
        if (midwayThroughDayNum != null && reminderId != null) {
            messagesRepo.registerForSubscriptionReminderProgram(reminderId, midwayThroughDayNum.toLong())
        }
    }

    public override fun onCleared() {
        // Clearing this view model re-initializes the shared feed through the parser.
        SubscriptionFeedParser.initializeFeed()
    }

}
