/*
 * Runs Google Play purchases through one shared object: it connects a BillingClient, starts in-app
 * and subscription billing flows, checks each returned purchase with the store's own servers,
 * acknowledges it with Google Play, then posts events and analytics. A purchase passes from
 * launchInAppBillingFlow or launchSubscriptionBillingFlow through a product details query and
 * launchBillingFlow to onPurchasesUpdated, handlePurchase, verifyPurchase and onPurchaseHandled.
 * initialize must run first, because every billing call goes through billingClient. The mLast
 * fields carry the latest flow's product, base plan and details into later verification and
 * analytics, and the per-type caches fill lazily and are cleared after each successful
 * acknowledgement.
 */
package quabevio.melvovio.iap

import android.app.Activity
import android.util.Log
import android.widget.Toast
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.iap.data.AllowSubscriptionPurchaseGSON
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.iap.data.ValidateIAPWithServerResponseEnum
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.iap.events.EventPurchase
import quabevio.melvovio.iap.util.KeyTool
import quabevio.melvovio.iap.util.Util
import quabevio.melvovio.logging.CoreLogger
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.StoreUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList
import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.analytics.otAnalyticsManager
import core.otFoundation.logging.otLogMessage
import core.otFoundation.logging.otSessionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import unnamed.ApiClient
import unnamed.Callback
import unnamed.CancelToken
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.ComparableObject
import unnamed.DeviceRegistry
import unnamed.IndexedSequence
import unnamed.ReadableMessage
import unnamed.ObjectList2
import unnamed.MelvoVioAuthHeaders
import unnamed.StackLogger
import unnamed.SubscriptionInfo
import unnamed.SubscriptionRecord
import unnamed.UrlBuilder2

object GooglePlayBillingManager : PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Tag attached to every CoreLogger message written when a purchases query comes back with a
     * non-OK billing result.
     */
    private const val logTag = "GooglePlayBillingManager"
    /**
     * Base plan of the latest subscription flow or expiry check. Its prefixed id is sent as the
     * subscription product id when a subscription is verified, its basePlanId picks the library
     * record in purchasedFinished, and a non-null trialPeriod sets the trial flag on the posted
     * event.
     */
    private var mLastBasePlan: BasePlan? = null
    /**
     * Id of the latest billing flow: the prefixed subscription id for subscription flows and the
     * bare numeric id for in-app flows. onPurchasesUpdated passes it to determineType to choose
     * cancel and failure analytics. While it is still empty, determineType yields INAPP.
     */
    private var mLastProductId: String = ""
    /**
     * Details returned for the latest flow. Price and currency are read from it only when its
     * productId equals the purchased product id. In any other case the price is sent as empty or
     * -1.
     */
    private var mLastProductDetails: ProductDetails? = null

    /**
     * Filled from Util.newInstall() in initialize. When true, setup skips verifyPurchases, and
     * onVerifyPurchasesResult passes acknowledged purchases to handlePurchase as well as
     * unacknowledged ones.
     */
    private var newInstall = false

    /**
     * The page stays stored until the next call and goes out as source_page on the in-app
     * completed, failed and cancelled analytics events.
     */
    fun storeSourcePage(sourcePageEnum: AnalyticSourcePageEnum) {
        this.sourcePageEnum = sourcePageEnum
    }

    /**
     * Passed to fetchLibrary once the server accepts a subscription. After the library refresh,
     * invoke ignores its argument and hands the captured purchase and upgrade flag to
     * purchasedFinished. The flag is copied when the handler is built, so a later change to
     * upgradeDowngrade does not affect this refresh.
     */
    class LibraryUpdateHandler(var purchase: Purchase, var upgrade: Boolean) : Callback {
        override fun invoke(arg: Any?) {
            GooglePlayBillingManager.purchasedFinished(purchase, upgrade)
        }
    }

    // this is for upgrading subs
    enum class SubscriptionUpgradeDowngradeStatus {
        /**
         * Chosen when no valid current subscription record is found for the product, or when its
         * content type is neither 2 nor 1. In that case onSubscriptionFlowResult asks the server
         * for permission and offers a new-subscription token.
         */
        NO_UPGRADE_DOWNGRADE_NEEDED,
        /**
         * Chosen when the valid current record has content type 2. The new plan then replaces the
         * old purchase token using the replacement mode from
         * getSubscriptionUpgradeDowngradeProration.
         */
        IS_UPGRADE_DOWNGRADE_COM_SELECT_AND_HAS_VALID_COM_SELECT,
        /**
         * Chosen when the valid current record has content type 1, and handled as a replacement in
         * the same way as the constant above.
         */
        IS_STUDY_PACK_UPGRADE_DOWNGRADE;
        companion object {
            /**
             * The when has no else branch, so a new constant will not compile until it is
             * classified here. This keeps the three-way branching in onSubscriptionFlowResult
             * complete.
             */
            fun upgradeDowngradeNeeded(status: SubscriptionUpgradeDowngradeStatus): Boolean {
                return when (status) {
                    NO_UPGRADE_DOWNGRADE_NEEDED -> false
                    IS_UPGRADE_DOWNGRADE_COM_SELECT_AND_HAS_VALID_COM_SELECT,
                    IS_STUDY_PACK_UPGRADE_DOWNGRADE -> true
                }
            }
        }
    }
    /**
     * Written by handleUpgradeDowngradeSubscriptionUpdateParams. It is true only when a current
     * record, its purchase and a replacement mode were all found. verifyPurchase copies it into
     * LibraryUpdateHandler, so it describes the most recent subscription flow, not necessarily the
     * purchase being verified.
     */
    var upgradeDowngrade = false
    /**
     * Null until initialize builds it. Queries and launches call it with ?., so before initialize
     * they do nothing and none of their callbacks run. The private setter leaves initialize as its
     * only writer.
     */
    var billingClient: BillingClient? = null
        private set
    /**
     * A weak reference, so this long-lived object does not keep an activity alive. It holds the
     * activity from initialize or from the latest flow, and is used for the post-acknowledgement
     * toast and for ProductPurchaseEvent launches. Both steps are skipped once get() returns null.
     */
    private var lastBillingFlow: WeakReference<Activity> = WeakReference<Activity>(null)
    /**
     * Purchases cached per product type, INAPP or SUBS, and filled lazily by getAllPurchasesQuery.
     * Every access locks the map itself. It is cleared after any successful acknowledgement so
     * that the next read queries Google Play again.
     */
    val mAllPurchases = LinkedHashMap<String, List<Purchase>>()
    /**
     * Purchase history records cached per product type, filled by getPurchaseHistory and cleared
     * together with mAllPurchases, using the same locking pattern.
     */
    val mPurchaseHistory = LinkedHashMap<String, List<PurchaseHistoryRecord>>()
    /**
     * Product id to order id map built by getProductIdToOrderIdMap. It is a var because a rebuild
     * swaps in a whole new map. An empty map means it has not been built yet or was cleared after
     * an acknowledgement.
     */
    private var mProductIdToOrderId: HashMap<String, String> = HashMap()
    /**
     * Starts false and becomes true only when setup finishes with an OK result. A later non-OK
     * setup result sets it back to false. Collectors of billingAvailable observe these changes.
     */
    private val _billingAvailable = MutableStateFlow(false)
    val billingAvailable: StateFlow<Boolean> = _billingAvailable.asStateFlow()
    /**
     * Product types queried in this order, INAPP then SUBS. verifyPurchases and restorePurchases
     * send one queryPurchasesAsync call per entry.
     */
    val types: Array<String> = arrayOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)
    var sourcePageEnum: AnalyticSourcePageEnum = AnalyticSourcePageEnum.UNKNOWN
    /**
     * Classifies by a case-sensitive substring test. For example, "subscriptionv2.85712" gives
     * SUBS, while "80692" and the empty string both give INAPP.
     */
    private fun determineType(productId: String): String {
        return if (productId.contains("subscription")) {
            BillingClient.ProductType.SUBS
        } else {
            BillingClient.ProductType.INAPP
        }
    }
    /**
     * Classifies by the purchase's first product. It returns null for a purchase with no products,
     * and verifyPurchase and restorePurchase then return false.
     */
    private fun determineType(purchase: Purchase): String? {
        if(purchase.products.size > 0) {
            val productId = purchase.products.first()
            return determineType(productId)
        } else {
            return null
        }
    }
    /**
     * Refuses the purchase when any subscription record from another platform carries the same
     * subscription id. With no such records the purchase is allowed.
     */
    fun shouldAllowPurchaseGooglePlay(subscriptionID: Long): Boolean {
        val subscriptionsFromOtherPlatforms: ImmutableList<SubscriptionInfo> = getSubcriptionsFromOtherPlatforms()
        for (subscriptionRecord: SubscriptionInfo in  subscriptionsFromOtherPlatforms) {
            if (subscriptionRecord.GetSubscriptionId() == subscriptionID) {
                return false
            }
        }
        return true
    }

    /**
     * Returns a fresh immutable copy of the library's subscription records whose platform is not
     * 2. Later changes to the library do not alter a list already returned.
     */
    fun getSubcriptionsFromOtherPlatforms(): ImmutableList<SubscriptionInfo> {
        val subscriptions = otLibrary.getInstance().subscriptions
        val subscriptionsFromOtherPlatforms: MutableList<SubscriptionInfo> = java.util.ArrayList()
        for (subscriptionRecord: SubscriptionInfo in subscriptions.items as List<SubscriptionInfo>) {
            if (subscriptionRecord.GetPlatform() != 2) { // Google Play
                subscriptionsFromOtherPlatforms.add(subscriptionRecord)
            }
        }
        return ImmutableList.copyOf(subscriptionsFromOtherPlatforms)
    }
    /**
     * A null id is refused and any in-app id is allowed. A subscription id is refused when the
     * marketing feed is missing or forbids subscription purchases, or when one feed subscription's
     * base plans include both the requested plan and a plan already held on another platform.
     */
    fun shouldAllowPurchaseGooglePlay(productId: String?): Boolean {
        if(productId == null) { return false}
        val type = determineType(productId)
        if (type == BillingClient.ProductType.SUBS) {
            // make sure allow_subscription_purchase is true
            val marketingInfo = SubscriptionFeedParser.subscriptionMarketingFeed.value
            // With no feed loaded, the safe call yields null rather than true, so the purchase is
            // refused.
            if(marketingInfo?.allowSubscriptionPurchase == true) {
                val subcriptionId = removeSubscriptionPrefix(productId)
                val subscriptionsFromOtherPlatforms: ImmutableList<SubscriptionInfo> = getSubcriptionsFromOtherPlatforms()
                // Once the feed allows purchases but lists no subscriptions, there is nothing to
                // conflict with and the purchase is allowed.
                val feedSubscriptions = SubscriptionFeedParser.subscriptionMarketingFeed.value?.subscriptions ?: return true
                for (subscription: Subscription in feedSubscriptions) {
                    for (subscriptionRecord: SubscriptionInfo in  subscriptionsFromOtherPlatforms) {
                        val allIds = subscription.basePlans.map { it.basePlanId }
                        // Example: a feed subscription with base plans 85710 and 85711,
                        // another-platform record with billing id 85710, requested id
                        // "subscriptionv2-plan-85711" becomes 85711, both are in allIds, so the
                        // purchase is refused.
                        if(allIds.contains(subscriptionRecord.GetBillingId()) && allIds.contains(subcriptionId)) {
                            return false
                        }
                    }
                }
            } else {
                return false
            }
        }
        return true
    }
    /**
     * Writes one debug line per library subscription record, giving name, validity, will-renew
     * flag and status, between two dashed separator lines.
     */
    fun dumpSubscriptions() {
        val subscriptions = otLibrary.getInstance().subscriptions
        val stackLogger = StackLogger.getInstance()
        stackLogger.printCallerWithMessage(" ---------------------------------------------------------------------------------- ")
        for (subscriptionRecord in subscriptions.items as List<SubscriptionInfo>) {
            stackLogger.printCallerWithMessage(
                    subscriptionRecord.GetName() + " " + subscriptionRecord.IsValid() + " " + subscriptionRecord.IsWillRenew() + " "  + subscriptionRecord.GetStatus() )
        }
        stackLogger.printCallerWithMessage(" ---------------------------------------------------------------------------------- ")
    }

    /**
     * Picks the phase with the highest positive price. Example: phases priced 0, 4990000 and
     * 9990000 micros give the 9990000 phase. If two phases tie, the first is kept. If every phase
     * is free, or the list is empty, the result is null.
     */
    fun findBasePricingPhase(pricingPhases: List<ProductDetails.PricingPhase>): ProductDetails.PricingPhase? {
        var basePricing: ProductDetails.PricingPhase? = null
        var price = -1L
        for (pricingPhase: ProductDetails.PricingPhase in pricingPhases) {
            if( pricingPhase.priceAmountMicros > 0L && pricingPhase.priceAmountMicros > price) {
                price = pricingPhase.priceAmountMicros
                basePricing = pricingPhase
            }
        }
        return basePricing
    }
    /**
     * Returns the first paid phase that recurs a finite number of times with a positive cycle
     * count, such as a discounted first few months. Returns null when no phase qualifies.
     */
    fun findIntroductoryPricingPhase(pricingPhases: List<ProductDetails.PricingPhase>): ProductDetails.PricingPhase? {
        for (pricingPhase: ProductDetails.PricingPhase in pricingPhases) {
            if (pricingPhase.priceAmountMicros != 0L && pricingPhase.billingCycleCount > 0 && pricingPhase.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING) {
                return pricingPhase
            }
        }
        return null
    }
    /**
     * Returns the first phase priced at zero micros, or null when every phase costs something.
     */
    fun findFreeTrialPricingPhase(pricingPhases: List<ProductDetails.PricingPhase>): ProductDetails.PricingPhase? {
        for (pricingPhase: ProductDetails.PricingPhase in pricingPhases) {
            if (pricingPhase.priceAmountMicros == 0L) {
                return pricingPhase
            }
        }
        return null
    }
    /**
     * Matches an offer when its basePlanId contains the numeric basePlanId, ignoring case. An
     * offer with an offerId is returned as soon as it is found. Otherwise the last matching base
     * offer wins. Example: for basePlanId 85710, "subscriptionv2-plan-85710" matches. A null list
     * returns null.
     */
    fun findCorrectSubscriptionOfferDetailsForBasePlan(basePlan: BasePlan, subscriptionOfferDetails: Iterable<ProductDetails.SubscriptionOfferDetails>?): ProductDetails.SubscriptionOfferDetails? {
        var result: ProductDetails.SubscriptionOfferDetails? = null
        if(subscriptionOfferDetails == null) {return null}
        for (offerDetails: ProductDetails.SubscriptionOfferDetails in subscriptionOfferDetails) {
            val matchesBasePlan = offerDetails.basePlanId.contains(basePlan.basePlanId.toString(), true)
            if (matchesBasePlan && offerDetails.offerId != null) {
                return offerDetails
            }
            if (matchesBasePlan) {
                result = offerDetails
            }
        }
        return result
    }
    /**
     * Takes only the first product of a multi-product purchase. Returns null when the purchase
     * lists no products.
     */
    fun getFirstProductIdFromPurchase(purchase: Purchase): String? {
        if(purchase.products.size > 0) {
            return purchase.products.first()
        } else {
            return null
        }
    }

    /**
     * Refused purchases only show a toast. Otherwise the method records the flow state, logs the
     * start event and asks Google Play for the subscription's details, and
     * onSubscriptionFlowResult continues from the answer.
     */
    fun launchSubscriptionBillingFlow(activity: Activity, basePlan: BasePlan) {
        if(!shouldAllowPurchaseGooglePlay(basePlan.basePlanIdWithPrefix)){
            Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show()
            return
        }

        // Stores the prefixed subscription id, not the base plan id, so that determineType
        // classifies a later cancel or failure as SUBS. A null prefix leaves "", which classifies
        // as INAPP.
        mLastProductId = basePlan.subscriptionIdWithPrefix?: ""
        mLastBasePlan = basePlan
        otSessionStatus.Instance().UpdateMutableStatusItems()
        lastBillingFlow = WeakReference(activity)
        val productIdNumber = removeSubscriptionPrefix(basePlan.basePlanIdWithPrefix)
        try {
            // Analytics run inside the try, so an exception while building or logging the event is
            // caught and the product query below still runs.
            val buySource = SubscriptionLocationsEnum.getEnumFromBuySourceString(otSessionStatus.Instance().GetStateForKey("subscription_buy_source"))
            AnalyticsDelegate.logEvent("store", "initiate_subscription_purchase", true,
                    AnalyticsParam("subscription_source", buySource.buySource),
                    AnalyticsParam("product_id", productIdNumber),
                    AnalyticsParam("subscription_pitch_variant", otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309))
            )
        } catch (e: Exception) {

        }
        // The query targets the subscription product. The base plan is chosen later from that
        // product's subscription offers.
        val productList: List<QueryProductDetailsParams.Product> = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(basePlan.subscriptionIdWithPrefix ?: "")
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
        // The answer arrives through the billing callback. While billingClient is null, no query
        // is sent and the user sees no toast.
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) {billingResult, productDetails ->
            this.onSubscriptionFlowResult(basePlan, activity, billingResult, productDetails)
        }
    }

    /**
     * Finds the library record the new purchase would replace. For a commentary subscription it
     * returns any valid content-type-2 record. Otherwise it returns the first valid record whose
     * billing id appears inside one of the product's offer base plan ids. Non-SUBS products give
     * null.
     */
    private fun getCurrentSubscriptionForThisSubscription(subscriptionProductDetail: ProductDetails): SubscriptionRecord? {
        if (subscriptionProductDetail.productType == BillingClient.ProductType.SUBS) {
            val comSubsProductIds = comSubsProductIds // map<subscriptionId, basePlanId[]>
            val basePlanIds = comSubsProductIds.values.flatten()
            val subscriptionId = removeSubscriptionPrefix(subscriptionProductDetail.productId)
            // A product counts as commentary when its numeric id is a key of comSubsProductIds, or
            // when any offer's base plan number is a listed base plan id. For example,
            // "subscriptionv2.85712" gives 85712, which is a key.
            val isCommentarySubscription = (subscriptionId != -1L && comSubsProductIds.containsKey(subscriptionId)) || (subscriptionProductDetail.subscriptionOfferDetails?.any{ details ->
                basePlanIds.contains(removeSubscriptionPrefix(details.basePlanId))
            } ?: false)
            val subscriptions = otLibrary.getInstance().subscriptions
            if (isCommentarySubscription) {
                for (subscription in subscriptions.items) {
                    if (subscription is SubscriptionRecord && subscription.IsValid() && subscription.getContentType() == 2) {
                        return subscription
                    }
                }
            } else {
                // Example for the non-commentary branch: a record with billing id 85710 matches an
                // offer whose basePlanId is "subscriptionv2-plan-85710", because the
                // case-insensitive contains test succeeds.
                for (subscription in subscriptions.items as List<SubscriptionInfo>) {
                    val matchesBasePlan = subscriptionProductDetail.subscriptionOfferDetails.orEmpty().any { details ->
                        details.basePlanId.contains(subscription.GetBillingId().toString(), true)
                    }
                    if (subscription is SubscriptionRecord && subscription.IsValid() && matchesBasePlan) {
                        return subscription
                    }
                }
            }
        }
        return null
    }

    /**
     * Finds the Google Play purchase token to replace. It reads cached SUBS purchases, which may
     * block while the cache fills. A commentary record matches any purchase tied to
     * comSubsProductIds. Otherwise the purchase's product id must equal the product's id, ignoring
     * case.
     */
    private fun getCurrentSubscriptionPurchaseForThisSubscription(subscription: SubscriptionRecord, subscriptionProductDetail: ProductDetails): Purchase? {
        if (subscriptionProductDetail.productType == BillingClient.ProductType.SUBS) {
            val purchases = getAllPurchasesForTypes(listOf(BillingClient.ProductType.SUBS))
            if(subscription.IsValid() && (subscription).getContentType() == 2) {
                for (purchase in purchases) {
                    for (productId in purchase.products) {
                        subscription.getInt64AtColumnNamed("subscription_id").toString()
                        comSubsProductIds.let { comSubsProductIds ->
                            if(comSubsProductIds.containsKey(removeSubscriptionPrefix(productId))) {
                                return purchase
                            }
                            val sub = comSubsProductIds.values.flatten()
                            if(sub.contains(removeSubscriptionPrefix(productId))) {
                                return purchase
                            }
                        }
                    }
                }
            } else {
                // The non-commentary match compares full prefixed product ids ignoring case, so
                // "subscriptionv2.85712" matches "SubscriptionV2.85712".
                for (purchase in purchases) {
                    for (productId in purchase.products) {
                        if(productId.equals(subscriptionProductDetail.productId, true)) {
                            return purchase
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Used when replacing a subscription: it takes the first base offer, the one with a null
     * offerId, whose basePlanId equals the prefixed plan id ignoring case, so promotional offers
     * are never chosen. Returns null when nothing matches or the list is null.
     */
    fun findSubscriptionOfferTokenForCurrentSubscription(basePlan: BasePlan, subscriptionOfferDetails: Iterable<ProductDetails.SubscriptionOfferDetails>?): String? {
        var result: String? = null
        if(subscriptionOfferDetails == null) {return null}
        for (offerDetails: ProductDetails.SubscriptionOfferDetails in subscriptionOfferDetails) {
            if((offerDetails.basePlanId.equals(basePlan.basePlanIdWithPrefix, true)) && offerDetails.offerId == null) {
                result = offerDetails.offerToken
                break
            }
        }
        return result
    }
    /**
     * Used for new subscriptions: an exact-id offer with an offerId, such as a trial or intro
     * offer, is returned at once. Otherwise the token of the last matching base offer is returned,
     * or null.
     */
    fun findSubscriptionOfferTokenForNewSubscription(basePlan: BasePlan, subscriptionOfferDetails: Iterable<ProductDetails.SubscriptionOfferDetails>?): String? {
        var result: String? = null
        if(subscriptionOfferDetails == null) {return null}
        for (offerDetails: ProductDetails.SubscriptionOfferDetails in subscriptionOfferDetails) {
            val matchesBasePlan = offerDetails.basePlanId.equals(basePlan.basePlanIdWithPrefix, true)
            if(matchesBasePlan && offerDetails.offerId != null) {
                return offerDetails.offerToken
            }
            if (matchesBasePlan) {
                result = offerDetails.offerToken
            }
        }
        return result
    }
    /**
     * Posts the purchase receipt to the store server and returns whether it accepted it, together
     * with the raw response or a reason. It runs synchronously. A non-numeric product id, a
     * missing store entry or a null response all produce false.
     */
    private fun verifyPurchaseWithOtServers(purchase: Purchase): Pair<Boolean, String> {
        try {
            val productId: String? = getFirstProductIdFromPurchase(purchase)
            // The product id must parse as a Long. A non-numeric id throws NumberFormatException,
            // which the catch at the end turns into false. A null id is looked up as -1.
            val productDetail = StoreUtils.requestProductDetail(false,  productId?.toLong() ?: -1L, "")
                    ?: return Pair(false, "no store info")
            // addStringParam takes the value first and the field name second, as shown by the
            // signupSource call further down. So key, originalJson and signature are the values
            // sent under the three names KeyTool supplies.
            val key = KeyTool.getKey()
            val originalJson = purchase.originalJson
            val signedData = purchase.signature
            val postUrl = UrlBuilder2.buildUrl(
                    "www.",
                    "store-host.example",
                    "/store/br5/app/json/store/",
                    "validate_google_in_app_purchase")
            val verifyKey = KeyTool.getVerifyKey()
            val dataKey = KeyTool.getSignedData()
            val signatureKey =  KeyTool.getSignature()

            val pId = getFirstProductIdFromPurchase(purchase)
            var productPrice = ""
            var productCurrency = ""
            // Price and currency are only known when the last fetched details belong to this
            // product. A restore or a startup check may therefore send both as empty strings.
            pId?.let { productIdAlias ->
                if(mLastProductDetails?.productId == productIdAlias) {
                    productPrice = mLastProductDetails?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                    productCurrency = mLastProductDetails?.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
                }
            }
            // strip the currency symbol from the formatted price
            if(productPrice.isNotBlank()) { productPrice = removeCurrencyCharacter(productPrice)}
            val postParams = FormBodyBuilder(true)
            postParams.addStringParam(key, verifyKey)
            postParams.addStringParam(originalJson, dataKey)
            postParams.addStringParam(signedData, signatureKey)
            // The field names come from the price and currency constants near the end of the
            // object. Example: a formatted price of "$4.99" is sent as "4.99".
            postParams.addStringParam(productPrice, price)
            postParams.addStringParam(productCurrency, currency)

            val registerVolumes = "registerVolumes"
            // For a book set, the ids of all included products are sent as one comma-joined string
            // under the registerVolumes field, for example "101,102".
            if(ProductFormEnum.isBookSet(productDetail.productForm)) {
                val productIdsAsCommaString = productDetail.getIncluded().joinToString(",") { includedProduct -> includedProduct.productId.toString() }
                postParams.addStringParam(productIdsAsCommaString, registerVolumes)
            }
            val apiClient = ApiClient()
            val request = MelvoVioAuthHeaders(HttpMethod.POST, postUrl, 1)
            request.applyRequest(postParams)
            // sendSync blocks the calling thread until the server answers. This holds up
            // handlePurchase and every caller above it.
            val response = apiClient.sendSync(request, CancelToken.INSTANCE)
            val responseString: String? = response.readString()
            // A null body is recorded in Crashlytics with the status code, the product id and the
            // network state, together with a NullPointerException so that it shows up as a
            // non-fatal report. The method then returns false.
            if (responseString == null) {
                val isConnected = QuabeVioApplication.getInstance()?.networkConnected().toString()
                CrashlyticsDelegate.log("Couldn't get result string from server, status code=" + response.statusCode + ", productId=" + productId + ", networkConnected=" + isConnected)
                CrashlyticsDelegate.logException(NullPointerException())
            } else {
                val responseJson = JSONObject(responseString)
                // A response without a status field is read as the INVALID response string. The
                // enum then maps the status text to its isValid flag.
                val status = responseJson.optString("status", ValidateIAPWithServerResponseEnum.INVALID.response)
                return Pair(ValidateIAPWithServerResponseEnum.getServerResponseFromString(status).isValid, responseString)
            }
            return Pair(false, "response string is null")
        } catch (e: NumberFormatException) {
            return Pair(false, "unknown: number format exception")
        }
    }
    /**
     * Registers a subscription purchase with the store server and returns the server's error text,
     * or null when the response has no error key. The call is synchronous and logs every form
     * field through StackLogger before sending.
     */
    private fun verifySubscriptionWithOtServers(purchase: Purchase): String? {
        val postUrl = UrlBuilder2.buildUrl(
                "www.",
                "store-host.example",
                "/store/br5/app/json/store/",
                "register_subscription")

        val postParams = FormBodyBuilder(true)

        // When no buy source was recorded in the session, the literal "unknown" is sent.
        val signupSourceValue = otSessionStatus.Instance().GetStateForKey("subscription_buy_source") ?: "unknown"
        postParams.addStringParam(signupSourceValue, signupSource)

        val originalJson = purchase.originalJson
        postParams.addStringParam(originalJson, receiptData)

        // The base plan comes from mLastBasePlan, not from the purchase. If no plan was chosen in
        // this process, for example during startup verification, an empty string is sent.
        val productId = mLastBasePlan?.basePlanIdWithPrefix ?: ""
        postParams.addStringParam(productId, subscriptionProductId)
        val purchaseToken = purchase.purchaseToken
        postParams.addStringParam(purchaseToken, platformToken)
        val purchasePackageName = purchase.packageName
        postParams.addStringParam(purchasePackageName, packageName)

        Log.d("sv_debug", "verify subscription // basePlanId: " + productId)
        val stackLogger = StackLogger.getInstance()
        stackLogger.printCallerWithMessage(" ----------------------------------------------------------- ")
        stackLogger.printCallerWithMessage(" Post Params")
        stackLogger.printCallerWithMessage(" ----------------------------------------------------------- ")
        val params = postParams.params
        for (paramKey in params.keySet().items) {
            val paramValue = params.get(paramKey as ComparableObject)
            stackLogger.printCallerWithMessage(paramKey.toString() + " : " + paramValue.ToOTString())
        }
        stackLogger.printCallerWithMessage(" ----------------------------------------------------------- ")
        val apiClient = ApiClient()
        val request = MelvoVioAuthHeaders(HttpMethod.POST, postUrl, 1)
        request.applyRequest(postParams)
        val response = apiClient.sendSync(request, CancelToken.INSTANCE)
        val responseString: String = response.readString()
        // Only the error key of the parsed response matters. Its value is turned into a string for
        // the caller, and any other content is ignored.
        val responseInfo = Util.parseResponceToMap(responseString)
        return if (responseInfo.containsKey("error")) {
            responseInfo["error"].toString()
        } else {
            null
        }
    }
    /**
     * Routes the purchase by type to server verification and logs completed or failed analytics.
     * It returns true for an accepted in-app purchase or a registered subscription, and false for
     * purchases whose type cannot be determined.
     */
    private fun verifyPurchase(purchase: Purchase): Boolean {
        val productId = getFirstProductIdFromPurchase(purchase)
        val type: String? = determineType(purchase)
        when (type) {
            BillingClient.ProductType.INAPP -> {
                val inAppPurchaseVerificationResult = verifyPurchaseWithOtServers(purchase)
                val serverResponse = inAppPurchaseVerificationResult.first
                val validationResult = inAppPurchaseVerificationResult.second
                if(serverResponse) {
                    // Stays -1 unless the last details match this purchase. Long division drops
                    // the fraction, so 4990000 micros is logged as 4.
                    var price: Long = -1L
                    productId?.let {
                        if(mLastProductDetails?.productId == getFirstProductIdFromPurchase(purchase)) {
                            mLastProductDetails?.oneTimePurchaseOfferDetails?.let { offerDetails ->
                                price = offerDetails.priceAmountMicros / 1000000
                            }
                        }
                    }
                    val buySource = otSessionStatus.Instance().GetStateForKey("store_button_source")
                    // Purchases of product "80692" are logged under the note_editor category
                    // instead of the usual store completed-purchase event.
                    if(productId == "80692") {
                        AnalyticsDelegate.logEvent("note_editor", "enhanced_notes_purchase_purchased",
                                AnalyticsParam("purchase_source", buySource))
                    } else {
                        var currencyCode: String? = ""
                        productId?.let {
                            if(mLastProductDetails?.productId == productId) {
                                currencyCode = mLastProductDetails?.oneTimePurchaseOfferDetails?.priceCurrencyCode
                            }
                        }
                        AnalyticsDelegate.logEvent("store", "completed_purchase",
                                AnalyticsParam("store_button_source", buySource),
                                AnalyticsParam("product_id", removeSubscriptionPrefix(productId)),
                                AnalyticsParam("value", price),
                                AnalyticsParam("value_metric", currencyCode),
                                AnalyticsParam("source_page", sourcePageEnum.analyticsName))
                        // A purchase started from first run also logs a first_run event, in
                        // addition to the store event.
                        if(buySource == "first_run") {
                            AnalyticsDelegate.logEvent("first_run", "completed_bible_purchase", true,
                                    AnalyticsParam("product_id", removeSubscriptionPrefix(productId)))
                        }
                    }
                } else {
                    val buySource = otSessionStatus.Instance().GetStateForKey("store_button_source")
                    AnalyticsDelegate.logEvent("store", "failed_purchase",
                            AnalyticsParam("store_button_source", buySource),
                            AnalyticsParam("product_id", removeSubscriptionPrefix(productId)),
                            AnalyticsParam("error", validationResult),
                            AnalyticsParam("source_page", sourcePageEnum.analyticsName))
                    if(buySource == "first_run") {
                        AnalyticsDelegate.logEvent("first_run", "failed_bible_purchase", true,
                                AnalyticsParam("product_id", removeSubscriptionPrefix(productId)))
                    }
                }
                return serverResponse
            }
            BillingClient.ProductType.SUBS -> {
                val responseString = verifySubscriptionWithOtServers(purchase)
                StackLogger.getInstance().printCallerWithMessage(" ------------------------------------------------------------------- ")
                StackLogger.getInstance().printCallerWithMessage("error = " + responseString)
                StackLogger.getInstance().printCallerWithMessage(" ------------------------------------------------------------------- ")
                var verified = false

                // On success the library is refreshed on an IO coroutine. LibraryUpdateHandler
                // then calls purchasedFinished, so purchase events follow the refresh rather than
                // this return.
                if (responseString == null) {
                    verified = true
                    MainScope().launch(Dispatchers.IO) {// launch on background thread
                        otLibrary.getInstance().fetchLibrary(true, "GooglePlayBillingManager-VerifyPurchase", LibraryUpdateHandler(purchase, upgradeDowngrade))
                    }
                } else {
                    // Every error is posted for subscribers. The two listed account-registration
                    // errors still count as verified, so the purchase is acknowledged with Google
                    // Play anyway.
                    EventBusIap.getDefault().post(EventPostPurchaseEvent(purchase, responseString))
                    verified = (responseString == EventPostPurchaseEvent.ERROR_FAILDED_CUSTOMER_REGISTRATION)
                        || (responseString == EventPostPurchaseEvent.ERROR_INVALID_ACCOUNT)
                }
                otSessionStatus.Instance().UpdateMutableStatusItems()
                val buySourceString = otSessionStatus.Instance().GetStateForKey("subscription_buy_source")
                val buySource = SubscriptionLocationsEnum.getEnumFromBuySourceString(buySourceString)
                val productIdNumber = removeSubscriptionPrefix(productId)

                if(verified) {
                    var price = -1.0
                    var currencyCode = ""
                    productId?.let {
                        if(mLastProductDetails?.productId == getFirstProductIdFromPurchase(purchase)) {
                            // The price comes from the first offer's last pricing phase and the
                            // currency from its first phase. Example: phases of a free trial and
                            // then 9990000 micros give a price of 9.99.
                            mLastProductDetails?.subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.last()?.let { pricingPhase ->
                                price = pricingPhase.priceAmountMicros.toDouble() / 1000000
                            }
                            currencyCode = mLastProductDetails?.subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.first()?.priceCurrencyCode ?: ""
                        }
                    }
                    val pitchVariant = otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)
                    AnalyticsDelegate.logEvent("store", "completed_subscription_purchase", true,
                            AnalyticsParam("subscription_source", buySource.buySource),
                            AnalyticsParam("product_id", productIdNumber),
                            AnalyticsParam("value", price),
                            AnalyticsParam("value_metric", currencyCode),
                            AnalyticsParam("subscription_pitch_variant", pitchVariant))
                } else {
                    val pitchVariant = otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)
                    AnalyticsDelegate.logEvent("store", "failed_subscription_purchase", true,
                            AnalyticsParam("subscription_source", buySource.buySource),
                            AnalyticsParam("product_id", productIdNumber),
                            AnalyticsParam("error", responseString),
                            AnalyticsParam("subscription_pitch_variant", pitchVariant))
                }
                return verified
            }
            else -> return false
        }
    }
    private fun verifyPurchasesCallback(purchaseSuccess: Boolean) {}
    private fun restorePurchasesCallback(purchaseSuccess: Boolean) {}
    private fun purchasesUpdatedCallback(verified: Boolean) {}
    /**
     * Same sequence as handlePurchase, but verification goes through restorePurchase and does not
     * log analytics. Only a verified, unacknowledged purchase is acknowledged. Anything else
     * reports the verification result straight away.
     */
    private fun handleRestorePurchase(purchase: Purchase, callback: ((Boolean) -> Unit)) {
        val verified = restorePurchase(purchase)
        if (!purchase.isAcknowledged && verified) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
            val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult ->
                onRestorePurchaseResult(purchase, callback, billingResult)
            }
            billingClient!!.acknowledgePurchase(params.build(), acknowledgePurchaseResponseListener)
        } else {
            callback.invoke(verified)
        }
    }
    /**
     * The acknowledgement answer of a restored purchase.
     */
    @JvmStatic
    fun onRestorePurchaseResult(purchase: Purchase, callback: ((Boolean) -> Unit), billingResult: BillingResult) {
                // Reports false when the acknowledgement fails. On success the purchase, history
                // and order id caches are cleared, so that later ownership reads query Google Play
                // again.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val type = determineType(purchase)
                    synchronized(mAllPurchases) {
                        mAllPurchases.clear()
                    }
                    synchronized(mPurchaseHistory) {
                        mPurchaseHistory.clear()
                    }
                    synchronized(mProductIdToOrderId) {
                        mProductIdToOrderId.clear()
                    }
                    // The callback fires only for INAPP or SUBS. A purchase with no products,
                    // whose type is null, gets no callback.
                    if (type == BillingClient.ProductType.INAPP) {
                        callback.invoke(true)
                    } else if (type == BillingClient.ProductType.SUBS) {
                        callback.invoke(true)
                    }
                } else {
                    callback.invoke(false)
                }
    }
    /**
     * Verifies with the store servers first, a blocking network step. Acknowledgement is requested
     * only for a verified, unacknowledged purchase. An already acknowledged or rejected purchase
     * reports the verification result to the callback directly.
     */
    private fun handlePurchase(purchase: Purchase, callback: ((Boolean) -> Unit)) {
        val verified = verifyPurchase(purchase)
        if (!purchase.isAcknowledged && verified) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
            val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult ->
                onPurchaseHandled(purchase, callback, billingResult)
            }
            billingClient!!.acknowledgePurchase(params.build(), acknowledgePurchaseResponseListener)
        } else {
            callback.invoke(verified)
        }
    }
    /**
     * The acknowledgement answer of a new purchase.
     */
    @JvmStatic
    fun onPurchaseHandled(purchase: Purchase, callback: ((Boolean) -> Unit), billingResult: BillingResult) {
                // After an OK acknowledgement the caches are cleared so reads see the new
                // ownership. A non-OK result reports false.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val type = determineType(purchase)
                    synchronized(mAllPurchases) {
                        mAllPurchases.clear()
                    }
                    synchronized(mPurchaseHistory) {
                        mPurchaseHistory.clear()
                    }
                    synchronized(mProductIdToOrderId) {
                        mProductIdToOrderId.clear()
                    }
                    if (type == BillingClient.ProductType.INAPP) {
                        val firstProductId = getFirstProductIdFromPurchase(purchase)
                        // The acknowledgement listener is not assumed to run on the UI thread, so
                        // the toast is posted through runOnUiThread. It is skipped if the last
                        // activity has been collected.
                        lastBillingFlow.get()?.let { activity ->
                            activity.runOnUiThread {
                                Toast.makeText(activity, activity.getString(R.string.downloading_your_purchase), Toast.LENGTH_SHORT).show()
                            }
                        }
                        // handlePurchaseRunnable runs on a new background thread with the first
                        // product id. The callback is reported right after the thread starts,
                        // without waiting for it.
                        val runnable: () -> Unit = {
                            handlePurchaseRunnable(firstProductId)
                        }
                        Thread(runnable).start()
                        callback.invoke(true)
                    } else if (type == BillingClient.ProductType.SUBS) {
                        // A subscription purchase reloads the subscription feed. As with the
                        // restore path, a purchase of unknown type gets no callback.
                        SubscriptionFeedParser.initializeFeed()
                        callback.invoke(true)
                    }
                    // When the application instance exists, a purchase that began from a message
                    // marks that message read.
                    if (QuabeVioApplication.getInstance() != null) {
                        logPurchaseFromMessage()
                    }
                } else {
                    callback.invoke(false)
                }
    }
    /**
     * Runs only when the store was opened from a message and its id was stored. The first message
     * in the install-message list with that id is marked read, and the loop stops there.
     */
    private fun logPurchaseFromMessage() {
        if (otSessionStatus.Instance().GetStateForKey("store_button_source") == "message") {
            val messageId = otSessionStatus.Instance().GetStateForKey("store_linked_from_message_id")
            if (messageId != null) {
                DeviceRegistry.getInstance().sendInstallMessage { messages ->
                    for (item in messages as IndexedSequence) {
                        val message = item as ReadableMessage
                        if (message.getId() == messageId) {
                            message.markRead(4)
                            break
                        }
                    }
                }
            }
        }
    }
    /**
     * Chooses a replacement mode for content-type-2 records by comparing subscription ids.
     * Example: current 85712 and new 85715 give 2, new 85712 against current 85715 gives 6, and
     * equal ids give 3. If either id is -1 the result is null, meaning no replacement. Other
     * content types always get 3.
     */
    private fun getSubscriptionUpgradeDowngradeProration(basePlan: BasePlan, currentSubscription: SubscriptionRecord): Int? {
        return if (currentSubscription.IsValid() && (currentSubscription).getContentType() == 2) { // commentaries
            val currentSubscriptionIdInt64: Long = currentSubscription.getInt64AtColumnNamed("subscription_id")
            val newSubscriptionIdInt64: Long = basePlan.subscriptionId
            if (currentSubscriptionIdInt64 != -1L && newSubscriptionIdInt64 != -1L&& newSubscriptionIdInt64 > currentSubscriptionIdInt64) {
                2 // CHARGE_PRORATED_PRICE
            } else if (currentSubscriptionIdInt64 != -1L && newSubscriptionIdInt64 != -1L && newSubscriptionIdInt64 < currentSubscriptionIdInt64) {
                6 // DEFERRED
            } else if (currentSubscriptionIdInt64 != -1L && newSubscriptionIdInt64 != -1L) {
                3 // WITHOUT_PRORATION
            } else {
                null
            }
        } else {
            3 // WITHOUT_PRORATION
        }
    }
    /**
     * Works out the upgrade status and, when possible, the update params that replace the old
     * purchase token. It also sets upgradeDowngrade, so it must run before verifyPurchase handles
     * the resulting purchase.
     */
    private fun handleUpgradeDowngradeSubscriptionUpdateParams(basePlan: BasePlan, subscriptionProductDetail: ProductDetails): Pair<SubscriptionUpgradeDowngradeStatus, BillingFlowParams.SubscriptionUpdateParams?> {
        // is upgrade or downgrade
        val currentSubscription = getCurrentSubscriptionForThisSubscription(subscriptionProductDetail)
        val upgradeDowngradeStatus = when {
            (currentSubscription != null && currentSubscription.IsValid() && (currentSubscription).getContentType() == 2) -> {
                SubscriptionUpgradeDowngradeStatus.IS_UPGRADE_DOWNGRADE_COM_SELECT_AND_HAS_VALID_COM_SELECT
            }
            (currentSubscription != null && currentSubscription.IsValid() && (currentSubscription).getContentType() == 1) -> {
                SubscriptionUpgradeDowngradeStatus.IS_STUDY_PACK_UPGRADE_DOWNGRADE
            }
            else -> {
                SubscriptionUpgradeDowngradeStatus.NO_UPGRADE_DOWNGRADE_NEEDED
            }
        }
        // get current subscriptions purchase
        val currentSubscriptionPurchase = currentSubscription?.let {
            getCurrentSubscriptionPurchaseForThisSubscription(it, subscriptionProductDetail)
        }
        // get replacementMode
        val replacementMode = currentSubscription?.let {
            getSubscriptionUpgradeDowngradeProration( basePlan, it)
        }

        // This flag is true exactly when the update params below are built. The status itself can
        // still report an upgrade while the params come back null.
        upgradeDowngrade = !(currentSubscription == null || currentSubscriptionPurchase == null || replacementMode == null)

        val subscriptionUpdateParams = if (currentSubscription != null && currentSubscriptionPurchase != null && replacementMode != null) {
            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(currentSubscriptionPurchase.purchaseToken)
                .setSubscriptionReplacementMode(replacementMode)
                .build()
        } else {
            null
        }
        return Pair(upgradeDowngradeStatus, subscriptionUpdateParams)
    }
    /**
     * Reverifies a purchase during restore, without analytics. An in-app purchase uses the
     * server's validity flag. A subscription counts as restored when the server returns no error
     * or one of the two accepted account-registration errors.
     */
    private fun restorePurchase(purchase: Purchase): Boolean {
        when(val type: String? = determineType(purchase)) {
            BillingClient.ProductType.INAPP -> {
                return verifyPurchaseWithOtServers(purchase).first
            }
            BillingClient.ProductType.SUBS -> {
                var errorResult = verifySubscriptionWithOtServers(purchase)
                if(errorResult == null || errorResult == EventPostPurchaseEvent.ERROR_FAILDED_CUSTOMER_REGISTRATION || errorResult == EventPostPurchaseEvent.ERROR_INVALID_ACCOUNT) {
                    errorResult = null
                }
                otSessionStatus.Instance().UpdateMutableStatusItems()
                return errorResult == null
            }
            else -> { return false}
        }
    }
    /**
     * Removes every character except digits, commas and dots. For example, "$4.99" becomes "4.99"
     * and "€1.234,56" becomes "1.234,56".
     */
    private fun removeCurrencyCharacter(input: String): String {
        val p = Pattern.compile("[^\\d,.]")
        val m = p.matcher(input)
        return m.replaceAll("")
    }
    /**
     * Handles the SUBS purchases Google Play reports for an expiry check. Each purchased
     * subscription whose number equals productId goes through handlePurchase with the caller's
     * callback. If nothing matches, the callback is not called. A non-OK result reports false and
     * logs the code.
     */
    @JvmStatic
    fun onSubscriptionExpiryResult(callback: ((Boolean) -> Unit), productId: Long, billingResult: BillingResult, purchaseList: List<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase: Purchase in purchaseList) {
                val productIdHolder = purchase.products.firstOrNull()
                productIdHolder?.let { productIdSub ->
                    if ((removeSubscriptionPrefix(productIdSub) == productId) && (purchase.purchaseState == Purchase.PurchaseState.PURCHASED)) {
                        handlePurchase(purchase, callback)
                    }
                }
            }
        } else {
            callback.invoke(false)
            CoreLogger.LogMessage(otLogMessage("billing result code: ${billingResult.responseCode} // billing result debug message: ${billingResult.debugMessage}", System.currentTimeMillis() / 1000, logTag, 4))
        }
    }
    /**
     * Sends every returned purchase through handleRestorePurchase, then reports the product type
     * to finishedCallback. Acknowledgements finish asynchronously, so finishedCallback can run
     * before they complete.
     */
    fun onRestorePurchasesResult(finishedCallback: ((String) -> Unit), type: String, billingResult: BillingResult, purchaseList: List<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase: Purchase in purchaseList) {
                handleRestorePurchase(purchase, ::restorePurchasesCallback)
            }
        }
        else {
            CoreLogger.LogMessage(otLogMessage("billing result code: ${billingResult.responseCode} // billing result debug message: ${billingResult.debugMessage}", System.currentTimeMillis() / 1000, logTag, 4))
        }
        finishedCallback.invoke(type)
    }
    /**
     * Continues a subscription flow once the product details arrive. It stores the details,
     * decides between replacing a current subscription and buying a new one, picks an offer token
     * and launches billing. A missing product or failed query shows the generic error toast.
     */
    fun onSubscriptionFlowResult(basePlan: BasePlan, activity: Activity, billingResult: BillingResult, productList: List<ProductDetails>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productList.size > 0) {
            val product = productList.first()
            mLastProductDetails = product
            val builder = BillingFlowParams.newBuilder()
            val (upgradeDowngradeStatus, subscriptionUpdateParams) = handleUpgradeDowngradeSubscriptionUpdateParams(basePlan, product)
            val selectedOfferToken: String?
            if( SubscriptionUpgradeDowngradeStatus.upgradeDowngradeNeeded(upgradeDowngradeStatus) && subscriptionUpdateParams != null) {
                builder.setSubscriptionUpdateParams(subscriptionUpdateParams)
                selectedOfferToken = findSubscriptionOfferTokenForCurrentSubscription(basePlan, product.subscriptionOfferDetails)
            } else if (!SubscriptionUpgradeDowngradeStatus.upgradeDowngradeNeeded(upgradeDowngradeStatus)) {
                if(!AllowSubscriptionPurchaseGSON.requestPermission(basePlan.basePlanId)) {
                    CoreLogger.LogError("sub_purchase", "server denied purchase" )
                    Toast.makeText(activity, "Server Denied Purchase", Toast.LENGTH_LONG).show()
                    return
                } else {
                    selectedOfferToken = findSubscriptionOfferTokenForNewSubscription( basePlan, product.subscriptionOfferDetails)
                }
            } else {
                // An upgrade status without update params leaves the token null, so the user sees
                // the no-offer-token toast instead of a billing sheet.
                selectedOfferToken = null
            }
            Log.d("sv_debug", "offer token selected: " + selectedOfferToken)
            if (selectedOfferToken != null) {
                val productDetailsParams = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product)
                        .setOfferToken(selectedOfferToken).build()
                )
                builder.setProductDetailsParamsList(productDetailsParams)
                val response = billingClient?.launchBillingFlow(activity, builder.build())
                when (response?.responseCode) {
                }
            } else {
                Toast.makeText(activity, "No offer token found for the subscription", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Runs the INAPP query and then the SUBS query. Each suspends until Google Play answers.
     */
    private suspend fun prefetchPurchases() {
        queryPurchasesForTypeAsync(BillingClient.ProductType.INAPP)
        queryPurchasesForTypeAsync(BillingClient.ProductType.SUBS)
    }
    /**
     * In-app ids come from the store product list. The subscription query combines that list's
     * subscription ids with the feed's prefixed base plan ids.
     */
    private suspend fun prefetchProductDetails() {
        val productIds = getProductIds()
        val subscriptionIds = productIds.third + getSubscriptionIds()
        queryProductDetailsForTypeAsync(billingClient, productIds.second, BillingClient.ProductType.INAPP)
        queryProductDetailsForTypeAsync(billingClient, subscriptionIds, BillingClient.ProductType.SUBS)
    }
    override fun onBillingServiceDisconnected() {}
    /**
     * On an OK setup, existing purchases are rechecked, except on a new install, then purchases
     * are prefetched and billing is marked available. The feed is loaded once the new first run
     * has completed.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
            if(!newInstall) {
                verifyPurchases()
            }
            MainScope().launch(Dispatchers.IO) {// launch on background thread
                prefetchPurchases()
            }
            _billingAvailable.value = true
            if(FirstRunUtil.newFirstRunCompleted) {
                SubscriptionFeedParser.initializeFeed()
            }
        } else {
            _billingAvailable.value = false
        }
        // Product details are prefetched whatever the setup result was.
        MainScope().launch(Dispatchers.IO) {// launch on background thread
            prefetchProductDetails()
        }
    }
    /**
     * Sends every updated purchase to verification. User cancels and other failures only log
     * analytics, classified by the type of mLastProductId. Failures of in-app purchases are not
     * logged here.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
        if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK && purchaseList != null) {
            for (purchase: Purchase in purchaseList) {
                // EventPurchase is posted before verification, so subscribers see the purchase
                // even if the server later rejects it.
                EventBusIap.getDefault().post(EventPurchase(purchase))
                handlePurchase(purchase, ::purchasesUpdatedCallback)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            if(determineType(mLastProductId) == BillingClient.ProductType.SUBS) {
                val buySourceString = otSessionStatus.Instance().GetStateForKey("subscription_buy_source")
                val cancelBuySource = SubscriptionLocationsEnum.getEnumFromBuySourceString(buySourceString)
                val productIdNumber = removeSubscriptionPrefix(mLastProductId)
                val pitchVariant = otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)
                AnalyticsDelegate.logEvent("store", "cancel_subscription_purchase", true,
                        AnalyticsParam("subscription_source", cancelBuySource.buySource),
                        AnalyticsParam("product_id", productIdNumber),
                        AnalyticsParam("subscription_pitch_variant", pitchVariant))
            } else {
                val buySource = otSessionStatus.Instance().GetStateForKey("store_button_source")
                if(mLastProductId == "80692") {
                    AnalyticsDelegate.logEvent("note_editor", "enhanced_notes_purchase_canceled",
                            AnalyticsParam("purchase_source", buySource))
                } else {
                    AnalyticsDelegate.logEvent("store", "cancel_purchase",
                            AnalyticsParam("store_button_source", buySource),
                            AnalyticsParam("product_id", removeSubscriptionPrefix(mLastProductId)),
                            AnalyticsParam("source_page", sourcePageEnum.analyticsName))
                    if(buySource == "first_run") {
                        AnalyticsDelegate.logEvent("first_run", "cancelled_bible_purchase", true,
                                AnalyticsParam("product_id", removeSubscriptionPrefix(mLastProductId)))
                    }
                }
            }
        } else {
            if (determineType(mLastProductId) == BillingClient.ProductType.SUBS) {
                val buySourceString = otSessionStatus.Instance().GetStateForKey("subscription_buy_source")

                val buySource = SubscriptionLocationsEnum.getEnumFromBuySourceString(buySourceString)
                val billingCode = getErrorFromBillingResponseCode(billingResult.responseCode)
                // The debug message is appended when present, for example "network error : <debug
                // text>". Otherwise only the code's name is sent.
                val billingMessage = if (billingResult.debugMessage.isNotEmpty()) billingCode + " : " + billingResult.debugMessage else billingCode
                AnalyticsDelegate.logEvent("store", "failed_subscription_purchase", true,
                        AnalyticsParam("subscription_source", buySource.buySource),
                        AnalyticsParam("product_id", removeSubscriptionPrefix(mLastProductId)),
                        AnalyticsParam("error", billingMessage),
                        AnalyticsParam("subscription_pitch_variant", otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)))
            }
        }
    }
    private fun getErrorFromBillingResponseCode(code: Int): String {
        return when (code) {
            -2 -> "feature not supported"
            -1 -> "service disconnected"
            1 -> "user canceled"
            12 -> "network error"
            2 -> "service unavailable"
            3 -> "billing unavailable"
            4 -> "item unavailable"
            5 -> "developer error"
            6 -> "billing response error"
            7 -> "item already owned"
            8 -> "item not owned"
            else -> "error"
        }
    }
    /**
     * Returns the cached purchases for a type, or else blocks on a query and caches the answer. A
     * null answer is cached as an empty list, so later calls return empty until the cache is
     * cleared, while this first call returns null.
     */
    private fun getAllPurchasesQuery(type: String): List<Purchase>? {
        synchronized(mAllPurchases) {
            mAllPurchases[type]?.let { return it }
        }
        return runBlocking {
            queryPurchasesForTypeAsync(type).also {
                synchronized(mAllPurchases) {
                    mAllPurchases[type] = it ?: ArrayList()
                }
            }
        }
    }
    /**
     * Concatenates the cached or queried purchases of each requested type, in the order given.
     * Types with no answer add nothing.
     */
    private fun getAllPurchasesForTypes(billingTypes: List<String>): List<Purchase> {
        val allPurchases = ArrayList<Purchase>()
        for(type in billingTypes) {
            getAllPurchasesQuery(type)?.let {
                allPurchases.addAll(it)
            }
        }
        return allPurchases
    }
    private fun getAllPurchases(): List<Purchase>  {
        return getAllPurchasesForTypes(listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS))
    }
    /**
     * Follows the same cache-or-block pattern as getAllPurchasesQuery, but for purchase history
     * records.
     */
    private fun getPurchaseHistory(type: String): List<PurchaseHistoryRecord>? {
        synchronized(mPurchaseHistory) {
            mPurchaseHistory[type]?.let { return it }
        }
        return runBlocking {
            queryPurchaseHistoryForType(type).also {
                synchronized(mPurchaseHistory) {
                    mPurchaseHistory[type] = it ?: ArrayList()
                }
            }
        }
    }
    /**
     * Merges the history records for each requested type in order, skipping types whose query gave
     * null.
     */
    private fun getPurchaseHistoryForTypes(billingTypes: List<String>): List<PurchaseHistoryRecord> {
        val allPurchases = ArrayList<PurchaseHistoryRecord>()
        for(type in billingTypes) {
            getPurchaseHistory(type)?.let {
                allPurchases.addAll(it)
            }
        }
        return allPurchases
    }

    /**
     * Blocks the calling thread until the details query for these ids returns.
     */
    fun getProductDetails(productIds: Collection<String>, type: String): List<ProductDetails>? {
        return runBlocking {
            queryProductDetailsForTypeAsync(billingClient, productIds, type)
        }
    }
    /**
     * Collects the prefixed base plan ids of each feed subscription that has a prefixed
     * subscription id. Plans without a prefixed id are skipped, and an empty or missing feed gives
     * an empty list.
     */
    private fun getSubscriptionIds(): MutableList<String> {
        val subscriptionIds: MutableList<String> = mutableListOf()
        val feed = SubscriptionFeedParser.subscriptionMarketingFeed.value
        feed?.subscriptions?.let { feedSubscriptions ->
            for (subscription: Subscription in feedSubscriptions) {
                for (basePlan: BasePlan in subscription.basePlans) {
                    subscription.subscriptionIdWithPrefix?.let {
                        basePlan.basePlanIdWithPrefix?.let { id -> subscriptionIds.add(id) }
                    }
                }
            }
        }
        return   subscriptionIds
    }
    /**
     * Splits the store's product ids into all, in-app and subscription lists, using the same
     * substring rule as determineType. A null product list gives three empty lists.
     */
    private fun getProductIds(): Triple<MutableList<String>, MutableList<String>, MutableList<String>> {
        val allProducts: MutableList<String> = mutableListOf()
        val inapp: MutableList<String> = mutableListOf()
        val subscriptions: MutableList<String> = mutableListOf()
        val products = StoreUtils.requestProducts()
        products?.let {
            for (product: ProductDetail in products) {
                allProducts.add(product.productId.toString())
                if(determineType(product.productId.toString()) == BillingClient.ProductType.INAPP) {
                    inapp.add(product.productId.toString())
                }
                if(determineType(product.productId.toString()) == BillingClient.ProductType.SUBS) {
                    subscriptions.add(product.productId.toString())
                }
            }
        }
        return Triple(allProducts, inapp, subscriptions)
    }
    /**
     * Builds one product entry per id, all of the given type. An empty id list returns an empty
     * list without calling Google Play.
     */
    suspend fun queryProductDetailsForTypeAsync(billingClient: BillingClient?, productIds: Collection<String>, type: String): List<ProductDetails>? {
        if (productIds.isEmpty()) {
            return emptyList()
        }

        return suspendCancellableCoroutine { continuation ->
            val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList(productIds.size)
            for (productId in productIds) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(type).build())
            }
            val productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
            // The billing result code is ignored, and whatever list the callback supplies is
            // returned.
            billingClient?.queryProductDetailsAsync(productDetailsParams) { _, productDetailsList ->
                continuation.resume(productDetailsList)
            } ?: run {
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }
        }
    }
    /**
     * Each unacknowledged purchase, or every purchase on a new install, goes through
     * handlePurchase. A non-OK result is only logged.
     */
    fun onVerifyPurchasesResult(billingResult: BillingResult, purchaseList: List<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase: Purchase in purchaseList) {
                if(!purchase.isAcknowledged || newInstall) {
                    handlePurchase(purchase, ::verifyPurchasesCallback)
                }
            }
        }
        else {
            CoreLogger.LogMessage(otLogMessage("billing result code: ${billingResult.responseCode} // billing result debug message: ${billingResult.debugMessage}", System.currentTimeMillis() / 1000, logTag, 4))
        }
    }
    /**
     * Resumes with Google Play's list, or with null at once when no client exists.
     * suspendCoroutine means the wait cannot be cancelled.
     */
    suspend fun queryPurchasesForTypeAsync(type: String): List<Purchase>? {
        return suspendCoroutine {continuation: Continuation<List<Purchase>?> ->
            val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
            billingClient?.queryPurchasesAsync(params) { _, purchases ->
                continuation.resume(purchases)
            } ?: continuation.resume(null)
        }
    }
    /**
     * Resumes with the history records, or with null when no client exists. The billing result
     * code is not checked.
     */
    suspend fun queryPurchaseHistoryForType(type: String): List<PurchaseHistoryRecord>? {
        return suspendCancellableCoroutine { continuation ->
            val params = QueryPurchaseHistoryParams.newBuilder().setProductType(type).build()
            billingClient?.queryPurchaseHistoryAsync(params) { _, records ->
                continuation.resume(records)
            } ?: continuation.resume(null)
        }
    }

    /**
     * Example: 85712 becomes "subscriptionv2.85712". removeSubscriptionPrefix turns it back into
     * 85712.
     */
    fun addSubscriptionPrefix(productId: Long): String {
        return "subscriptionv2.$productId"
    }
    /**
     * Example: 85710 becomes "subscriptionv2-plan-85710".
     */
    fun addBasePlanSubscriptionPrefix(productId: Long): String {
        return "subscriptionv2-plan-$productId"
    }
    /**
     * Returns the first run of five or more digits as a Long, or -1 for null input or no such run.
     * Example: "subscriptionv2-plan-85710" gives 85710, since the lone "2" is too short, and
     * "1234" gives -1.
     */
    fun removeSubscriptionPrefix(productId: String?): Long {
        var result = -1L
        if (productId == null) {
            return -1L
        }
        val matcher = Pattern.compile("\\d{5,}").matcher(productId)
        if (matcher.find()) {
            try {
                result = matcher.group().toLong()
            } catch (e: Exception) {
            }
        }
        return result
    }
    /**
     * Must run before any other billing call. It stores the activity, reads the new-install flag,
     * builds a client with pending purchases enabled and this object as purchase listener, starts
     * the connection and registers for ProductPurchaseEvent.
     */
    fun initialize(activity: Activity) {
        lastBillingFlow = WeakReference(activity)
        newInstall = Util.newInstall()
        val client = BillingClient.newBuilder(lastBillingFlow.get()!!).enablePendingPurchases().setListener(this).build()
        billingClient = client
        client.startConnection(this)
        // The isRegistered check keeps repeated initialize calls from registering this object
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }
    /**
     * A buy tap in the store posts ProductPurchaseEvent on the default bus; the in-app billing flow
     * starts from the activity billing was initialized with.
     */
    @Subscribe
    fun onEvent(event: ProductPurchaseEvent) {
        // If the activity has been collected, the buy tap is ignored.
        lastBillingFlow.get()?.let { launchInAppBillingFlow(it, event.productId) }
    }
    /**
     * Matches a feed subscription by its bare id string or, ignoring case, its prefixed id. A
     * missing feed gives false.
     */
    fun isProductASubscription(productId: String): Boolean {
        val feedSubscriptions = SubscriptionFeedParser.subscriptionMarketingFeed.value?.subscriptions ?: return false
        return feedSubscriptions.firstOrNull { subscription ->
            subscription.subscriptionId?.toString() == productId
                    || subscription.subscriptionIdWithPrefix?.equals(productId, true) == true
        } != null
    }
    /**
     * Sends one purchases query per type, and onVerifyPurchasesResult handles each answer.
     */
    fun verifyPurchases() {
        types.iterator().forEach {
            val params = QueryPurchasesParams.newBuilder().setProductType(it).build()
            billingClient?.queryPurchasesAsync(params, ::onVerifyPurchasesResult)
        }
    }
    /**
     * finishedCallback is called once per type, with that type, after its purchases have been
     * handled.
     */
    fun restorePurchases(finishedCallback : ((String) -> Unit)) {
        types.iterator().forEach {
            val params = QueryPurchasesParams.newBuilder().setProductType(it).build()
            billingClient?.queryPurchasesAsync(params) { billingResult, purchases ->
                onRestorePurchasesResult(finishedCallback, it, billingResult, purchases)
            }
        }
    }
    /**
     * Sets mLastBasePlan first, so that reverification sends this plan's id to the server, then
     * queries SUBS purchases for the expiry check.
     */
    fun verifySubscriptionServerSaysExpired(subscriptionId: Long, basePlan: BasePlan, callback: ((Boolean) -> Unit)) {
        mLastBasePlan = basePlan
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient?.queryPurchasesAsync(params) { billingResult, purchaseList ->
            onSubscriptionExpiryResult(callback, subscriptionId, billingResult, purchaseList)
        }
    }
    /**
     * Only an allowed, non-null id starts a flow. It is recorded, logged and looked up as an INAPP
     * product. The id must be numeric, because toLong is applied for analytics.
     */
    fun launchInAppBillingFlow(activity: Activity, productId: String?) {
        if(productId != null && shouldAllowPurchaseGooglePlay(productId)) {
            mLastProductId = productId
            otSessionStatus.Instance().UpdateMutableStatusItems()
            lastBillingFlow = WeakReference(activity)
            val buySource = otSessionStatus.Instance().GetStateForKey("store_button_source")
            AnalyticsDelegate.logEvent("store", "initiate_purchase",
                    AnalyticsParam("store_button_source", buySource),
                    AnalyticsParam("product_id", productId.toLong()))
            if(buySource == "first_run") {
                AnalyticsDelegate.logEvent("first_run", "begin_bible_purchase", true,
                        AnalyticsParam("product_id", productId.toLong()))
            }
            val productList: List<QueryProductDetailsParams.Product> = listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            )
            val queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build()
            billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetails ->
                onInAppFlowResult(activity, billingResult, productDetails)
            }
        } else {
            Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show()
        }
    }
    /**
     * The product details answer of an in-app purchase: the billing flow starts for the first
     * product found.
     */
    @JvmStatic
    fun onInAppFlowResult(activity: Activity, billingResult: BillingResult, productDetails: List<ProductDetails>) {
                // In-app products need no offer token. The first returned product is stored as
                // mLastProductDetails and billing is launched for it.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetails.size > 0) {
                    mLastProductDetails = productDetails.first()
                    val productDetailsParams = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails.first()).build()
                    )
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParams)
                        .build()
                    val response = billingClient?.launchBillingFlow(activity, billingFlowParams)
                    when (response?.responseCode) {
                    }
                } else {
                    Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show()
                }
    }
    /**
     * Runs after the library refresh for a verified subscription. It finds the matching valid
     * record and posts EventPostPurchaseEvent. In-app purchases post nothing.
     */
    fun purchasedFinished(purchase: Purchase?, upgrade: Boolean) {
        purchase?.let { purchaseToUpdate ->
            getFirstProductIdFromPurchase(purchaseToUpdate)?.let { productId ->
                if (determineType(productId) == BillingClient.ProductType.SUBS) {
                    val subscriptions = otLibrary.getInstance().subscriptions
                    for (subscriptionRecord in subscriptions.items as List<SubscriptionInfo>) {
                        // The first branch matches the record by mLastBasePlan's id. The second
                        // posts an empty document list for a valid content-type-2 record when the
                        // plan is a commentary base plan. The loop stops at the first match, even
                        // when the record has no document ids and no event is posted.
                        if(mLastBasePlan?.basePlanId == subscriptionRecord.GetBillingId() && subscriptionRecord.IsValid() && subscriptionRecord is SubscriptionRecord) {
                            subscriptionRecord.GetDocumentProductIds()?.let { documentIds ->
                                val documentIdsOwned = ObjectList2(java.lang.Long.TYPE)
                                val allDocumentIdsOnDevice = otLibrary.getInstance().getDownloadedProductIds()
                                // Only documents not yet downloaded are listed. Example: ids 101,
                                // 102 and 103 with 102 on the device give 101 and 103.
                                for (documentId: Long in documentIds as Iterable<Long>) {
                                    if (!allDocumentIdsOnDevice.contains2(documentId)) {
                                        documentIdsOwned.addItem(documentId)
                                    }
                                }
                                // publish purchase event
                                EventBusIap.getDefault().post(
                                        EventPostPurchaseEvent(
                                                purchaseToUpdate,
                                                upgrade,
                                                subscriptionRecord,
                                                documentIdsOwned,
                                                mLastBasePlan?.trialPeriod != null)
                                )
                            }
                            break
                        } else if(comSubsProductIds.values.flatten().contains(mLastBasePlan?.basePlanId ?: -1L) && subscriptionRecord.IsValid() && subscriptionRecord is SubscriptionRecord
                           && (subscriptionRecord).getContentType() == 2) {
                            // publish purchase event
                            EventBusIap.getDefault().post(
                                EventPostPurchaseEvent(
                                    purchaseToUpdate,
                                    upgrade,
                                    subscriptionRecord,
                                    ObjectList2(java.lang.Long.TYPE),
                                    mLastBasePlan?.trialPeriod != null
                                )
                            )
                            break
                        }
                    }
                }
            }
        }
    }
    /**
     * Decides which products count as commentary subscriptions in the lookup, purchase-matching
     * and purchasedFinished steps. It can be extended at runtime by the two functions below.
     */
    private val comSubsProductIds = mutableMapOf(
        85712L to mutableSetOf<Long>(85710L, 85711L),
        85715L to mutableSetOf<Long>(85713L, 85714L),
        85718L to mutableSetOf<Long>(85716L, 85717L)
    ) // key subscription id & array of base plan ids

    /**
     * Assigning an empty set replaces any base plans already stored for this id.
     */
    fun addSubscriptionIdToCommentarySubsMap(subscriptionId: Long) {
        comSubsProductIds[subscriptionId] = mutableSetOf()
    }

    /**
     * Does nothing unless the subscription id was added first.
     */
    fun addBasePlanIdToCommentarySubsMap(subscriptionId: Long, basePlanId: Long) {
        comSubsProductIds[subscriptionId]?.add(basePlanId)
    }

    /**
     * Form field names for subscription registration, passed as the second argument of
     * addStringParam.
     */
    private val signupSource = "signupSource"
    private val receiptData = "receiptData"
    private val subscriptionProductId = "subscriptionProductId"
    private val platformToken = "platformToken"
    private val packageName = "packageName"
    private val subscriptionId = "subscriptionId"

    /**
     * Requires both a built client and a ready connection.
     */
    fun isGooglePlayBillingAvailable(): Boolean {
        val client = billingClient
        return client != null && client.isReady
    }
    /**
     * Gathers the product ids of acknowledged purchases of both types, which may block while the
     * caches fill. Returns an empty set when billing is not ready.
     */
    fun ownedProducts(): Set<String> {
        val products = HashSet<String>()
        if (isGooglePlayBillingAvailable()) {
            for (purchase: Purchase in getAllPurchases()) {
                if (purchase.isAcknowledged) {
                    products.addAll(purchase.products)
                }
            }
        }
        return products
    }
    /**
     * Exact, case-sensitive match against the acknowledged product ids.
     */
    fun ownsProduct(productId: String): Boolean {
        return ownedProducts().contains(productId)
    }
    /**
     * Field names under which verifyPurchaseWithOtServers sends the price and currency.
     */
    private val price: String = "price"
    private val currency: String = "currency"

    /**
     * Returns subscription history only, cached after the first, possibly blocking, query.
     */
    fun getSubscriptionPurchaseHistory(): List<PurchaseHistoryRecord> {
        return getPurchaseHistoryForTypes(listOf(BillingClient.ProductType.SUBS))
    }

    /**
     * A non-empty cached map is returned as is. Otherwise each product of each purchase is mapped
     * to the purchase's order id, purchases without one are skipped, and a later purchase
     * overwrites an earlier one for the same product. An empty result is rebuilt on the next call.
     */
    fun getProductIdToOrderIdMap(): Map<String, String> {
        synchronized(mProductIdToOrderId) {
            if (!mProductIdToOrderId.isEmpty()) return mProductIdToOrderId
        }

        val map: HashMap<String, String> = HashMap()
        getAllPurchases().forEach { purchase -> purchase.products.forEach { productId -> purchase.orderId?.let { orderId ->
            map[productId] = orderId
        } } }

        synchronized(mProductIdToOrderId) {
            mProductIdToOrderId = map
        }
        return map
    }
}
