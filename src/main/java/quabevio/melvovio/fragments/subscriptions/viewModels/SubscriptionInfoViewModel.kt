/*
 * Builds the subscription screen's state from subscription records in the core and from the
 * marketing feed. Records are read from the core once, in a coroutine on the IO dispatcher. Each
 * time the feed emits, every record is paired with its parsed details, content-type-2 records are
 * trimmed, and the result is published through the read-only `infoStateModel`. The two callbacks
 * stored in that state post events to `SubscriptionEventBus`.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.events.ShowSubscriptionChooser
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionEventBus
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionPurchaseEvent
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionInfoStateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import unnamed.SubscriptionRecord

class SubscriptionInfoViewModel : ViewModel() {
    private val subscriptionRepo = SubscriptionFeedRepo()

    /**
     * The initial state has an empty list and references to the two private handlers, so the UI
     * can call them through the state.
     */
    private val _infoStateModel: MutableStateFlow<SubscriptionInfoStateModel> =
        MutableStateFlow(SubscriptionInfoStateModel(subscriptions = emptyList(),
            onUpdateSubscriptionBasePlan = ::onUpdateSubscriptionBasePlan,
            onManageSubscription = ::onManageSubscription))

    val infoStateModel: StateFlow<SubscriptionInfoStateModel> = _infoStateModel.asStateFlow()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // Fetched once, before collection starts, so every feed emission reuses this same
            // list.
            val subscriptionsFromCore = subscriptionRepo.getSubscriptionsFromCore()

            // `collectLatest` cancels an unfinished block when a newer value arrives, and each run
            // rebuilds `subs` from scratch.
            SubscriptionFeedParser.subscriptionMarketingFeed.collectLatest {
                val subs = mutableListOf<Pair<SubscriptionRecord, Subscription>>()

                subscriptionsFromCore.forEach { subscription ->
                    if (subscription is SubscriptionRecord) {
                        // Only `SubscriptionRecord` entries are looked up, and records whose
                        // lookup returns null are left out of the pairs.
                        val basicParsedSubscription =
                            subscriptionRepo.getBasicSubscriptionInformationForSubscriptionId(
                                subscription.getInt64AtColumnNamed("subscription_id"))

                        basicParsedSubscription?.let {
                            subs.add(Pair(subscription, it))
                        }
                    }
                }

                // Trimming runs before publishing, so the UI only ever sees the trimmed list.
                subs.onlyKeepMostRecentComSelectSub()

                updateInfoStateModel(subs)
            }
        }
    }

    private fun onManageSubscription(subscription: SubscriptionRecord) {
        // Nothing is posted while SubscriptionEventBus.getDefault() is null.
        SubscriptionEventBus.getDefault()?.post(ShowSubscriptionChooser(subscription))
    }

    private fun onUpdateSubscriptionBasePlan(basePlan: BasePlan) {
        SubscriptionEventBus.getDefault()?.post(SubscriptionPurchaseEvent(basePlan))
    }

    /**
     * Trims content-type-2 records in place: if any of them is valid, every invalid one is
     * dropped; otherwise only the invalid ones sharing the latest expiration stay.
     */
    private fun MutableList<Pair<SubscriptionRecord, Subscription>>.onlyKeepMostRecentComSelectSub() {
        // A value of -1.0 means no invalid content-type-2 record was seen, and the final
        // `removeIf` then keeps everything.
        var mostRecentComSelectExpiration = -1.0

        this.forEach { sr ->
            // Results of these calls are not used.
            sr.first.getContentType()
            sr.first.IsValid()
            sr.first.GetStatus()

            if (sr.first.getContentType() == 2 && !sr.first.IsValid()) {
                if (sr.first.GetExpires().toUnixSeconds() > mostRecentComSelectExpiration) {
                    mostRecentComSelectExpiration = sr.first.GetExpires().toUnixSeconds()
                }
            } else if (sr.first.getContentType() == 2 && sr.first.IsValid()) {
                // The first valid content-type-2 record ends the scan. For example, with an
                // invalid record expiring at 100 followed by a valid one, the invalid record is
                // removed.
                this.removeIf { !it.first.IsValid() && it.first.getContentType() == 2 }

                return
            }
        }

        // For example, invalid records expiring at 100, 200 and 200, with none valid, leave both
        // 200 records.
        this.removeIf {
            !it.first.IsValid() && it.first.getContentType() == 2 && mostRecentComSelectExpiration != -1.0 && it.first.GetExpires().toUnixSeconds() != mostRecentComSelectExpiration
        }
    }

    private fun updateInfoStateModel(
        subscriptions: List<Pair<SubscriptionRecord, Subscription>>? = null) {
        // `update` applies the change atomically, and a null argument keeps the existing list.
        _infoStateModel.update {
            it.copy(subscriptions = subscriptions ?: it.subscriptions)
        }
    }
}
