package quabevio.melvovio.fragments.subscriptions.info

import androidx.compose.runtime.internal.StabilityInferred
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.iap.GooglePlayBillingManager
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

@StabilityInferred(parameters = 1)
object SubscriptionInfoUtil {

    private var activeLookupJob: Job? = null

    fun findActiveSubscriptions(callback: (List<SubscriptionWrapper>) -> Any) {
        // Runs on the IO dispatcher in a new MainScope; a new call cancels the previous
        // collection, and the latest one keeps going for as long as the feed emits.
        activeLookupJob?.cancel()
        activeLookupJob = MainScope().launch(Dispatchers.IO) {
            val subscriptionMarketingFeed = SubscriptionFeedParser.subscriptionMarketingFeed
            // Each new feed emission cancels any lookup still in progress and starts over, so the
            // callback can fire once per emission.
            subscriptionMarketingFeed.collectLatest {
                    if(it == null) {
                        // A null feed still reports an empty list, on the main thread like the
                        // final one.
                        withContext(Dispatchers.Main) {
                            callback(emptyList())
                        }
                        return@collectLatest
                    }

                    // Get active user subscription info
                    val subscriptionsList = otLibrary.getInstance().subscriptions.items.filterIsInstance<unnamed.SubscriptionInfo>()
                    val skuIds = subscriptionsList.map {
                        GooglePlayBillingManager.addSubscriptionPrefix(it.GetSubscriptionId())
                    }

                    // Get the prices from Google Play
                    val billingInfoList =
                        GooglePlayBillingManager.getProductDetails(skuIds, "subs")
                            ?: return@collectLatest

                    // Find the base plan ID and their associated price
                    val priceListMap = mutableMapOf<String, String>()
                    billingInfoList.forEach { productDetail ->
                        productDetail.subscriptionOfferDetails?.forEach { offerDetail ->
                            val pricingPhaseList = offerDetail.pricingPhases.pricingPhaseList

                            // Find the base pricing phase
                            val pricingPhase =
                                GooglePlayBillingManager.findBasePricingPhase(pricingPhaseList)

                            // Offers with no base pricing phase are skipped, so their plans fall
                            // back to the unknown price below.
                            if(pricingPhase != null) {
                                priceListMap[offerDetail.basePlanId] = pricingPhase.formattedPrice
                            }
                        }
                    }

                    // Get the pretty prices
                    val subscriptionWrappersList =
                        subscriptionsList.mapNotNull { subscriptionInfo ->
                            val basePlanId =
                                GooglePlayBillingManager.addBasePlanSubscriptionPrefix(subscriptionInfo.GetBillingId())

                            // Keys are base plan IDs, so the billing ID must get the same prefix
                            // the offers carry for the lookup to match.
                            val price = priceListMap[basePlanId]
                                ?: QuabeVioApplication.getInstance().getString(R.string.unknown)

                            return@mapNotNull SubscriptionWrapper(price, subscriptionInfo)
                        }

                    // Switch to the main thread so the callback can touch views.
                    withContext(Dispatchers.Main) {
                        callback(subscriptionWrappersList)
                    }
                }
        }
    }
}
