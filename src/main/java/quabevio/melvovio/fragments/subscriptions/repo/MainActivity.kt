package quabevio.melvovio.fragments.subscriptions.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson
import quabevio.melvovio.iap.GooglePlayBillingManager

/**
 * The result of loading a piece of data: Success carries the data, Error why it failed.
 */
sealed class DataResult<out T> {
    data class Success<out T>(val data: T) : DataResult<T>()
    data class Error(val message: String) : DataResult<Nothing>()
}

/**
 * Where the subscription marketing feed stands: not asked for, being fetched, or loaded.
 */
sealed class SubscriptionMarketingFeedState {
    object Idle : SubscriptionMarketingFeedState()
    object Loading : SubscriptionMarketingFeedState()
    data class Loaded(val subscriptionMarketingFeed: SubscriptionMarketingFeedGson) : SubscriptionMarketingFeedState()
}

/**
 * Whether Play billing can be used: Success once the billing client is ready.
 */
sealed class SubscriptionResultStatus {
    object Idle : SubscriptionResultStatus()
    object Loading : SubscriptionResultStatus()
    object Success : SubscriptionResultStatus()
    data class Error(val message: String) : SubscriptionResultStatus()
}

/**
 * An event of the Play subscription service; Loaded names the subscription flavors that Play
 * offers for purchase.
 */
sealed class PurchaseEvent {
    data class Loaded(val flavors: List<String>) : PurchaseEvent()
}

class SubscriptionServiceEvent(val event: PurchaseEvent)

/**
 * The Play subscription service: its events, and the subscription the user has bought through Play
 * (the purchase preference), if any.
 */
class GooglePlaySubscriptionService {
    /**
     * Emits Loaded with the flavors of the marketing feed that have base plans, once billing is
     * ready and the feed is loaded. Nothing is emitted while billing is unavailable.
     */
    val eventsStream: Flow<SubscriptionServiceEvent> =
        combine(GooglePlayBillingManager.billingAvailable, SubscriptionFeedParser.subscriptionMarketingFeed) { available, feed ->
            if (available && feed != null) {
                SubscriptionServiceEvent(PurchaseEvent.Loaded(feed.subscriptions.filter { it.basePlans.isNotEmpty() }.mapNotNull { it.flavor }))
            } else {
                null
            }
        }.filterNotNull()

    /** The subscription id of the user's latest Play subscription purchase, or null without one. */
    val purchasePref: Long?
        get() = GooglePlayBillingManager.getSubscriptionPurchaseHistory()
            .maxByOrNull { it.purchaseTime }
            ?.products?.firstOrNull()
            ?.let { GooglePlayBillingManager.removeSubscriptionPrefix(it) }
            ?.takeIf { it > 0 }
}

/**
 * The subscription state the feed repository reads: the marketing feed and billing availability.
 */
class SubscriptionService {
    val feedState: Flow<DataResult<SubscriptionMarketingFeedState>> =
        combine(SubscriptionFeedParser.subscriptionMarketingFeedFetched, SubscriptionFeedParser.subscriptionMarketingFeed) { fetched, feed ->
            DataResult.Success(
                when {
                    feed != null -> SubscriptionMarketingFeedState.Loaded(feed)
                    fetched -> SubscriptionMarketingFeedState.Idle
                    else -> SubscriptionMarketingFeedState.Loading
                }
            )
        }

    val isBillingAvailableFlow: Flow<SubscriptionResultStatus> =
        GooglePlayBillingManager.billingAvailable.map { available ->
            if (available) SubscriptionResultStatus.Success else SubscriptionResultStatus.Error("billing unavailable")
        }

    val boundGooglePlaySubscriptionService: GooglePlaySubscriptionService? = GooglePlaySubscriptionService()
}

/**
 * The user's subscription preferences: the preferred base plan.
 */
class SubscriptionPrefs {
    /**
     * The preferred base plan id. No base plan preference is recorded (Play purchases name only the
     * subscription, see GooglePlaySubscriptionService.purchasePref), so there is none.
     */
    fun getProductId(): Long? = null
}

/**
 * Holds the subscription service for the feed repository.
 */
object MainActivity {
    private val service by lazy { SubscriptionService() }

    fun subscriptionService(): SubscriptionService = service

    fun getBoundSubScriptionService(): GooglePlaySubscriptionService? = service.boundGooglePlaySubscriptionService

    fun getSubscriptionPrefs(): SubscriptionPrefs = SubscriptionPrefs()
}
