/*
 * Builds the subscription marketing feed and publishes it to the UI layer. initializeFeed runs on
 * an IO coroutine and works through these steps in order: it fetches the list of available
 * subscriptions, reads active Play purchases and subscriptions known to core, and posts them to
 * the marketing feed endpoint. It then parses the reply and fills each base plan with Play Billing
 * price, duration, trial and intro-offer text through populateBillingDetails. The result replaces
 * the value of subscriptionMarketingFeed and then sets subscriptionMarketingFeedFetched. A
 * collector started from init forwards every new feed value to the registered IFeedCallback
 * listeners on the main thread.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import androidx.annotation.WorkerThread

import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionDuration
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedDeserializer
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionsAvailableFeedDeserializer
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionsAvailableGson
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.logging.CoreLogger

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException

import core.otFoundation.device.otDevice

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.json.JSONException

import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.MelvoVioAuthHeaders
import unnamed.UrlBuilder2
import unnamed.ApiClient
import unnamed.CancelToken

object SubscriptionFeedParser {
    /**
     * Only ever set to true here: after a finished attempt, in the coroutine's exception handler,
     * or in the outer catch blocks, so observers learn that an attempt ended even when it failed.
     */
    private val _subscriptionMarketingFeedFetched = MutableStateFlow(false)
    val subscriptionMarketingFeedFetched = _subscriptionMarketingFeedFetched.asStateFlow()

    /**
     * Starts as null and is replaced by the result of each initializeFeed attempt; a caught
     * failure inside that attempt writes null rather than keeping an older feed.
     */
    private val _subscriptionMarketingFeed = MutableStateFlow<SubscriptionMarketingFeedGson?>(null)
    val subscriptionMarketingFeed = _subscriptionMarketingFeed.asStateFlow()

    /**
     * Callbacks that notifyListeners invokes on the main thread for each new feed value.
     */
    private val listeners = mutableListOf<IFeedCallback>()

    /**
     * Property initializers and init blocks run in source order, so this block sits after the
     * flows and the listener list that notifyListeners reads.
     */
    init {
        notifyListeners()
    }

    /**
     * Turns an ISO 8601 billing period and a formatted price into offer text, checking days, then
     * exact one or two weeks, then any weeks, then months; "P3D" with "$0.99" gives "3 days for
     * $0.99", "P1D" gives "day for $0.99", and units such as years give null.
     */
    private fun getIntroductoryPeriod(iso8601String: String, introductoryPrice: String): String? {
        // Regex for days: P2D -> "2 days"
        val daysRegex = """P(\d+)D""".toRegex()
        // Regex for weeks: P2W -> "2 weeks"
        val weeksRegex = """P(\d+)W""".toRegex()
        // Regex for months: P1M -> "1 month"
        val monthsRegex = """P(\d+)M""".toRegex()

        daysRegex.find(iso8601String)?.let { daysResult ->
            return daysResult.groups[1]?.value?.let { days ->
                if (days.toInt() > 1) {
                    "$days days for $introductoryPrice"
                } else {
                    "day for $introductoryPrice"
                }
            }
        }
        // These exact checks run before the general weeks regex, so "P2W" reads "14 days for ..."
        // instead of "2 weeks for ...".
        if (Regex("""P1W""").find(iso8601String) != null) return "7 days for $introductoryPrice"
        if (Regex("""P2W""").find(iso8601String) != null) return "14 days for $introductoryPrice"
        weeksRegex.find(iso8601String)?.let { weeksResult ->
            return weeksResult.groups[1]?.value?.let { weeks -> "$weeks weeks for $introductoryPrice" }
        }
        // Multi-month periods append "/month" to the price, so "P3M" with "$1.99" gives "3 months
        // for $1.99/month", while "P1M" gives "month for $1.99".
        monthsRegex.find(iso8601String)?.groups?.get(1)?.value?.let { months ->
            return if (months.toInt() > 1) {
                "$months months for $introductoryPrice/month"
            } else {
                "month for $introductoryPrice"
            }
        }
        return null
    }

    @WorkerThread
    private fun getSubscriptionsAvailable(): String? {
        val data = FormBodyBuilder(true)
        val auth = MelvoVioAuthHeaders(
            HttpMethod.POST,
            UrlBuilder2.buildUrl(
                "www.",
                "melvovio.com",
                "/store/br5/app/json/store/",
                "subscriptions_available"
            ),
            1
        )

        // The signed request carries the form body; no parameters are added to it here.
        auth.applyRequest(data)

        val apiClient = ApiClient()
        val cancelToken = CancelToken.INSTANCE
        val httpResponse = apiClient.sendSync(auth, cancelToken)
        return if (httpResponse.isSuccess) {
            httpResponse.readString()
        } else {
            null
        }
    }

    /**
     * Returns a trial label and its length in days, for example "P3D" gives ("3-Day", 3), "P1W"
     * gives ("7-Day", 7) and "P3W" gives ("3-Week", 21); the day count is null when the digits
     * cannot be parsed as a number, but the label is still returned.
     */
    private fun getTrialPeriod(iso8601String: String): Pair<String, Int?>? {
        // Regex for days: P2D -> "2 days"
        val daysRegex = """P(\d+)D""".toRegex()
        val daysResult = daysRegex.find(iso8601String)
        if (daysResult != null) {
            val days = daysResult.groups.get(1)?.value ?: return null
            val numDays = try {
                days.toInt()
            } catch (e: NumberFormatException) {
                null
            }
            return Pair("$days-Day", numDays)
        }

        // Regex for weeks: P2W -> "2 weeks"
        if (Regex("""P1W""").find(iso8601String) != null) {
            val days = 7.toInt() // Assuming 1 week = 7 days
            return Pair("7-Day", days)
        }
        if (Regex("""P2W""").find(iso8601String) != null) {
            val days = 14.toInt() // Assuming 2 weeks = 14 days
            return Pair("14-Day", days)
        }

        val weeksRegex = """P(\d+)W""".toRegex()
        val weeksResult = weeksRegex.find(iso8601String)
        if (weeksResult != null) {
            val weeks = weeksResult.groups.get(1)?.value ?: return null
            val days = try {
                (weeks.toInt().times(7)) // Assuming 1 week = 7 days
            } catch (e: NumberFormatException) {
                null
            }
            return Pair("$weeks-Week", days)
        }

        // Regex for months: P1M -> "1 month"
        val monthsRegex = """P(\d+)M""".toRegex()
        val monthsResult = monthsRegex.find(iso8601String)
        if (monthsResult != null) {
            val months = monthsResult.groups.get(1)?.value ?: return null
            val days = try {
                // Months are counted on the calendar from today, so "P1M" gives 31 days when
                // started on January 15 but 28 or 29 when started on February 1.
                val numMonths = months.toLong()
                val startDate = LocalDate.now()
                val endDate = startDate.plusMonths(numMonths)
                ChronoUnit.DAYS.between(startDate, endDate).toInt()
            } catch (e: NumberFormatException) {
                null
            }
            return Pair("$months-Month", days)
        }

        // Unsupported units such as years return null, and the caller then leaves the plan's trial
        // fields unchanged.
        return null
    }

    @WorkerThread
    private fun makeMarketingFeedRequest(
        firstRunSelected: List<Long>,
        firstRunInterestGroups: Set<String>,
        activeSubscriptions: List<Long>,
        introOfferNotEligible: List<Long>
    ): String? {
        val topicIdsList = mutableListOf<String>()
        // Copies the interest group names into a list in the set's iteration order so that they
        // can be joined.
        for(name in firstRunInterestGroups) {
            name?.let{ topicIdsList.add(it) }
        }
        val data = FormBodyBuilder(true)
        data.addStringParam(otDevice.getInstance().displayName, "installId")
        data.addStringParam(firstRunSelected.joinToString(","), "first_run_selected")
        data.addStringParam(topicIdsList.joinToString(","), "first_run_interest_groups")
        data.addStringParam(activeSubscriptions.joinToString(","), "activeSubscriptions")
        data.addStringParam(introOfferNotEligible.joinToString(","), "introOfferNotEligible")
        // This parameter is read from FirstRunUtil directly instead of being passed in like the
        // other lists.
        data.addStringParam(FirstRunUtil.firstRunPurchases.joinToString(","), "firstRunPurchases")
        val auth = MelvoVioAuthHeaders(
            HttpMethod.POST,
            UrlBuilder2.buildUrl(
                "www.",
                "melvovio.com",
                "/store/br5/app/json/store/",
                "first_run_subscriptions"
            ),
            1
        )
        auth.applyRequest(data)

        val apiClient = ApiClient()
        val cancelToken = CancelToken.INSTANCE
        val httpResponse = apiClient.sendSync(auth, cancelToken)
        return if (httpResponse.isSuccess) {
            httpResponse.readString()
        } else {
            null
        }
    }

    /**
     * Starts one collector that never completes; collectLatest cancels a delivery still running on
     * Main when a newer feed value arrives, and a listener registered later gets no call until the
     * next distinct value is emitted.
     */
    private fun notifyListeners() {
        val listenerScope = MainScope()

        listenerScope.launch(Dispatchers.IO) {
            SubscriptionFeedParser.subscriptionMarketingFeed.collectLatest {
                withContext(Dispatchers.Main) {
                    SubscriptionFeedParser.listeners.forEach {callback -> callback.onFinished(it) }
                }
            }
        }
    }

    /**
     * Wraps the intro period text, for example "P1M" at "$1.99" becomes "Get your first month for
     * $1.99"; null when the period unit is not handled.
     */
    private fun parseIntroductoryPriceOffer(pricingPhase: ProductDetails.PricingPhase) : String? {
        val billingPeriod = pricingPhase.billingPeriod
        val formattedPrice = pricingPhase.formattedPrice
        getIntroductoryPeriod(billingPeriod, formattedPrice)?.let { introPeriod ->
            val introOffer = String.format("Get your first %s", introPeriod)
            return introOffer
        }

        return null
    }

    /**
     * Mutates the feed's base plans in place in two passes. The first pass maps each Play product
     * id to its matching offers keyed by base plan id. The second pass sets each plan's offer
     * eligibility, price, duration, trial and intro text from the pricing phases of that offer.
     */
    internal fun populateBillingDetails(
        productDetailsList: List<ProductDetails>,
        purchaseHistoryRecords: List<PurchaseHistoryRecord>,
        feedSubscriptions: List<Subscription>
    ) {
        val subscriptionOfferDetailsMap = HashMap<String, Map<String, ProductDetails.SubscriptionOfferDetails>>()

        for (productDetails in productDetailsList){
            val offerDetailsMap = HashMap<String, ProductDetails.SubscriptionOfferDetails>()
            // Every feed base plan is tried against every product's offers, so the work grows with
            // products times plans.
            for (subscription in feedSubscriptions) {
                for (basePlan in subscription.basePlans) {
                    val correctSubscriptionOfferDetails =
                        GooglePlayBillingManager.findCorrectSubscriptionOfferDetailsForBasePlan(
                            basePlan,
                            productDetails.subscriptionOfferDetails
                        )
                    if (correctSubscriptionOfferDetails != null) {
                        val basePlanId = correctSubscriptionOfferDetails.basePlanId
                        // A later match with the same base plan id overwrites an earlier one.
                        offerDetailsMap[basePlanId] = correctSubscriptionOfferDetails
                    }
                }
            }
            // Products with no matching offer still get an empty map, so their plans receive only
            // canShowOffer below.
            subscriptionOfferDetailsMap[productDetails.productId] = offerDetailsMap
        }

        // Every product id that appears in the purchase history
        val fullListOfProductIds = mutableListOf<String>()
        for(purchaseHistory in purchaseHistoryRecords) {
            for(pid in purchaseHistory.products) {
               fullListOfProductIds.add(pid)
            }
        }

        for (subscription in feedSubscriptions) {
            subscriptionOfferDetailsMap.get(subscription.subscriptionIdWithPrefix)?.let { subscriptionOfferDetails ->
                for (basePlan in subscription.basePlans) {
                    // Any purchase history record listing this plan's prefixed subscription id
                    // turns the offer off, and this is set even when no offer details match.
                    basePlan.canShowOffer = !fullListOfProductIds.contains(basePlan.subscriptionIdWithPrefix)
                    val productDetails =
                        subscriptionOfferDetails[basePlan.basePlanIdWithPrefix]
                    if (productDetails != null) {
                        GooglePlayBillingManager.findBasePricingPhase(productDetails.pricingPhases.pricingPhaseList)
                            ?.let { basePricingPhase ->
                                basePlan.price = basePricingPhase.formattedPrice
                                basePlan.duration =
                                    SubscriptionDuration.from(basePricingPhase.billingPeriod.uppercase(Locale.ROOT))
                            }
                        GooglePlayBillingManager.findFreeTrialPricingPhase(productDetails.pricingPhases.pricingPhaseList)
                            ?.let { trialPricingPhase ->
                                getTrialPeriod(trialPricingPhase.billingPeriod)?.let { (trialPeriodDuration, planDaysInTrial) ->
                                    basePlan.trialPeriod = trialPeriodDuration
                                    basePlan.daysInTrial = planDaysInTrial
                                }
                            }
                        GooglePlayBillingManager.findIntroductoryPricingPhase(productDetails.pricingPhases.pricingPhaseList)
                            ?.let { introPricingPhase ->
                                parseIntroductoryPriceOffer(introPricingPhase)?.let { introPriceOffer ->
                                    basePlan.introPriceOffer = introPriceOffer
                                }
                            }
                    }
                }
            }
        }
    }

    @WorkerThread
    fun initializeFeed() {
        //noinspection TryWithIdenticalCatches
        try {
            // The handler logs the failure and still marks the fetch as finished; the feed value
            // is not written because the update block did not complete.
            MainScope().launch(Dispatchers.IO + CoroutineExceptionHandler { _, ex ->
                CoreLogger.LogMessage(ex.stackTraceToString(), "SUBSCRIPTION_FEED_PARSER", 4)
                _subscriptionMarketingFeedFetched.value = true
            }) {
                // All network and billing work runs inside the update lambda, and its return value
                // becomes the new feed; update can rerun the lambda if another writer changes the
                // value concurrently.
                _subscriptionMarketingFeed.update {
                    var marketingFeed: SubscriptionMarketingFeedGson? = null
                    val subscriptionsAvailableJsonString = getSubscriptionsAvailable()
                    val gson = GsonBuilder()
                        .registerTypeAdapter(
                            SubscriptionsAvailableGson::class.java,
                            SubscriptionsAvailableFeedDeserializer()
                        )
                        .registerTypeAdapter(
                            SubscriptionMarketingFeedGson::class.java,
                            SubscriptionMarketingFeedDeserializer()
                        )
                        .create()

                    // Malformed JSON or an unexpected structure is logged and treated like a
                    // failed request.
                    val subscriptionsAvailable = try {
                        gson.fromJson(
                            subscriptionsAvailableJsonString,
                            SubscriptionsAvailableGson::class.java
                        )
                    } catch (ex: JsonParseException) {
                        CoreLogger.LogMessage(
                            ex.stackTraceToString(),
                            "SUBSCRIPTION_FEED_PARSER", 4
                        )
                        null
                    } catch (ex: IllegalStateException) {
                        CoreLogger.LogMessage(
                            ex.stackTraceToString(),
                            "SUBSCRIPTION_FEED_PARSER", 4
                        )
                        null
                    }

                    if (subscriptionsAvailable != null) {
                        val allSubscriptionPurchases = mutableListOf<Purchase>()
                        val activeSubscriptionBasePlanIds = mutableListOf<Long>()

                        // runBlocking holds this IO thread until the purchase query returns; a
                        // null result leaves both lists empty.
                        val subPurchases =
                            runBlocking { GooglePlayBillingManager.queryPurchasesForTypeAsync(BillingClient.ProductType.SUBS) }
                        subPurchases?.let {
                            allSubscriptionPurchases.addAll(it)

                            for (subPurchase in allSubscriptionPurchases) {
                                for (product in subPurchase.products) {
                                    activeSubscriptionBasePlanIds.add(
                                        GooglePlayBillingManager.removeSubscriptionPrefix(
                                            product
                                        )
                                    )
                                }
                            }
                        }
                        val activeSubscriptionProductIds: MutableList<Any?> = mutableListOf()

                        // Converts active base plan ids into their subscription product ids using
                        // the available-subscriptions feed; a plan listed under several entries
                        // adds each entry's id, and duplicates are kept.
                        for (subId in activeSubscriptionBasePlanIds) {
                            for (subscriptionAvailable in subscriptionsAvailable.subscriptions) {
                                for (planId in subscriptionAvailable.basePlanIds) {
                                    if (planId == subId
                                        && subscriptionAvailable.subscriptionProductId != null
                                    ) {
                                        activeSubscriptionProductIds.add(subscriptionAvailable.subscriptionProductId)
                                    }
                                }
                            }
                        }

                        val brProducts = SubscriptionFeedRepo().getActiveSubscriptionsFromCore()
                        val activeSubscription: MutableList<Long> = mutableListOf()

                        brProducts.mapTo(activeSubscription) {
                            it.GetSubscriptionId()
                        }

                        // Combines the product ids matched from Play with the subscription ids
                        // from core, without removing duplicates; for example [101] and [101, 205]
                        // give [101, 101, 205].
                        val introductoryOfferNotEligible = mutableListOf<Long>().apply {
                            addAll(activeSubscriptionProductIds as Collection<Long>)
                            addAll(activeSubscription)
                        }

                        // Only core's subscription ids are sent as active, while the Play-derived
                        // ids go out only in the ineligible list.
                        val jsonFeed = makeMarketingFeedRequest(
                            FirstRunUtil.Companion.products,
                            FirstRunUtil.Companion.interestGroups,
                            activeSubscription,
                            introductoryOfferNotEligible
                        )

                        if (jsonFeed != null) {
                            try {
                                val subscriptionPurchaseHistory =
                                    GooglePlayBillingManager.getSubscriptionPurchaseHistory()
                                val subscriptionMarketingFeed = gson.fromJson(
                                    jsonFeed,
                                    SubscriptionMarketingFeedGson::class.java
                                )
                                // The parsed feed is kept before the product details query, so an
                                // exception after this point still publishes the feed, but without
                                // billing details.
                                marketingFeed = subscriptionMarketingFeed
                                val queryResult =
                                    GooglePlayBillingManager.getProductDetails(
                                        subscriptionMarketingFeed.getSubscriptionIdsWithPrefix(),
                                        BillingClient.ProductType.SUBS
                                    )
                                // A null query result leaves every plan without price, duration,
                                // trial or intro text.
                                if (queryResult != null) {
                                    populateBillingDetails(
                                        queryResult,
                                        subscriptionPurchaseHistory,
                                        subscriptionMarketingFeed.subscriptions
                                    )
                                }
                            } catch (ex: Exception) {
                                CoreLogger.LogMessage(
                                    ex.stackTraceToString(),
                                    "SUBSCRIPTION_FEED_PARSER", 4
                                )
                            }
                        }
                    }
                    marketingFeed
                }

                // Runs only after update has stored the new value, so observers of the flag see
                // the finished feed.
                _subscriptionMarketingFeedFetched.value = true
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
            _subscriptionMarketingFeedFetched.value = true
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
            _subscriptionMarketingFeedFetched.value = true
        }
    }

    /**
     * Duplicates are ignored through the contains check, which relies on the listener's equals.
     */
    fun registerListener(listener: IFeedCallback) {
        if(!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Removes the listener if present; unknown listeners are ignored.
     */
    fun unregisterListener(listener: IFeedCallback) {
        if(listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }
}
