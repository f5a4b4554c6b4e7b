/*
 * Decides, from a loaded subscription marketing feed, which subscription to offer at an app
 * location and whether subscription ads or purchase screens should show. Synchronous helpers look
 * up locations, flavors, subscription sets and their ordered subscriptions in a
 * SubscriptionMarketingFeedGson. The Flow methods collect the subscription service's feed state,
 * billing status or purchase events, and emit only when a Success result carrying a Loaded feed, a
 * Success billing status or a Loaded purchase event arrives. Idle and Loading are skipped.
 * getSubscriptionForLocation combines the feed with active subscriptions from the native library
 * and stored purchase preferences, falling back through getSubscriptionSet.
 * getBasicSubscriptionInformationForSubscriptionId instead builds a Subscription from Play Billing
 * product details.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionAdLocation
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionDuration
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionSet
import quabevio.melvovio.iap.GooglePlayBillingManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

import core.otBook.library.otLibrary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import unnamed.ObjectList2
import unnamed.SubscriptionInfo

import java.util.Locale

class SubscriptionFeedRepo {
    /**
     * Returns null when the feed, its locations or the location entry is missing, or when the
     * entry has no flavor; callers treat null as no flavor configured for that location.
     */
    fun getFlavorForLocation(location: SubscriptionLocationsEnum, marketingFeed: SubscriptionMarketingFeedGson?): String? =
        getLocation(location, marketingFeed)?.flavor

    /**
     * Each listed enum value maps to its own field on the feed's locations object; a value not
     * listed falls to the else branch and yields null, as does a null feed or null locations.
     */
    fun getLocation(location: SubscriptionLocationsEnum, marketingFeed: SubscriptionMarketingFeedGson?): SubscriptionAdLocation? = when (location) {
        SubscriptionLocationsEnum.ACCOUNT_DETAILS -> marketingFeed?.locations?.accountDetails
        SubscriptionLocationsEnum.FIRST_RUN -> marketingFeed?.locations?.firstRun
        SubscriptionLocationsEnum.MAIN_MENU -> marketingFeed?.locations?.mainMenu
        SubscriptionLocationsEnum.RESOURCE_GUIDE -> marketingFeed?.locations?.resourceGuide
        SubscriptionLocationsEnum.STORE_HOME -> marketingFeed?.locations?.storeHome
        SubscriptionLocationsEnum.RECOMMENDED -> marketingFeed?.locations?.recommended
        SubscriptionLocationsEnum.LIBRARY_BAR -> marketingFeed?.locations?.libraryBar
        else -> null
    }

    internal fun shouldShowAtLocation(
        location: SubscriptionLocationsEnum,
        marketingFeed: SubscriptionMarketingFeedGson?
    ): Flow<Boolean> = callbackFlow {
        // If the location cannot be resolved, nothing is collected and the flow stays open without
        // emitting until its collector cancels, because awaitClose still suspends.
        val newLocation = marketingFeed?.locations?.getLocationFromEnum(location)
        // if a flavor exists in Google play, show location.
        if (newLocation != null) {
            // The !! throws if the bound service is null, so this flow must only be collected
            // after the Google Play subscription service is bound; collect suspends for as long as
            // the stream runs, so awaitClose is reached only if the events stream completes.
            MainActivity.subscriptionService().boundGooglePlaySubscriptionService!!.eventsStream.collect {
                if (it.event is PurchaseEvent.Loaded) {
                    // Emits true or false for each Loaded event, according to whether the
                    // location's flavor is among the loaded flavors; other event types are
                    // skipped.
                    send(newLocation.flavor in it.event.flavors)
                }
            }
        }

        awaitClose { }
    }

    internal fun subscriptionHasBasePlans(
        location: SubscriptionLocationsEnum,
        marketingFeed: SubscriptionMarketingFeedGson?
    ): Boolean {
        // Make sure any potential subscriptions at a certain location and with a
        // certain flavor have Base Plans before we show the data.
        val flavor = getFlavorForLocation(location, marketingFeed)
        // Returns true at the first feed subscription whose flavor equals the location's flavor
        // and whose basePlans is not empty; with two matching subscriptions, the first without
        // plans and the second with one, the result is still true.
        if (flavor != null) {
            marketingFeed?.subscriptions?.forEach {
                if (flavor == it.flavor) {
                    if (it.basePlans.isNotEmpty()) {
                        return true
                    }
                }
            }
        }
        return false
    }

    internal fun subscriptionMarketingEnabled(): Flow<Boolean> = callbackFlow {
        // Emits true for each Success whose Loaded feed is non-null and never emits false, so a
        // collector waiting on this flow waits until a feed loads; failed results, Idle and
        // Loading are dropped.
        MainActivity.subscriptionService().feedState.collect {
            if (it is DataResult.Success<SubscriptionMarketingFeedState>) {
                when (it.data) {
                    SubscriptionMarketingFeedState.Idle -> { }
                    is SubscriptionMarketingFeedState.Loaded -> {
                        val value = (it.data as SubscriptionMarketingFeedState.Loaded).subscriptionMarketingFeed
                        if (value != null) {
                            send(true)
                        }
                    }
                    SubscriptionMarketingFeedState.Loading -> { }
                }
            }
        }

        awaitClose { }
    }

    fun getSubscriptionsFromCore(): List<SubscriptionInfo> {
        val subscriptions: ObjectList2 = otLibrary.getInstance().getSubscriptions()
        // Returns what the native library holds at the time of the call, cast to a list of
        // SubscriptionInfo; nothing is cached, so each call queries the library again.
        return subscriptions.toList() as List<SubscriptionInfo>
    }

    fun getActiveSubscriptionsFromCore(): List<SubscriptionInfo> =
        getSubscriptionsFromCore().filter { info ->
            // status codes counted as active
            when (info.GetStatus()) {
                // Statuses 1, 3 and 4 count as active; any other status code is filtered out.
                1, 3, 4 -> true
                else -> false
            }
        }

    // Gets first subscription in the first subscription set, if one exists
    fun getFirstSubscriptionInOrder(
        marketingFeed: SubscriptionMarketingFeedGson?
    ): Subscription? =
        marketingFeed?.subscriptionSets?.subscriptionSets?.values?.firstNotNullOfOrNull {
            // Sets are walked in the map's iteration order and the first non-null result wins, so
            // a set with a null or empty order, or whose first flavor has no matching
            // subscription, is skipped rather than ending the search; only the first flavor of
            // each set is tried.
            val flavor = it.order?.firstOrNull()
            if (flavor != null) {
                getSubscriptionForFlavor(flavor, marketingFeed)
            } else {
                null
            }
        }

    /**
     * Unlike getFirstSubscriptionInOrder, this goes through
     * getSubscriptionOrderFromSubscriptionSet, which matches flavors ignoring case, so a later
     * flavor in the order can supply the result when the first matches nothing.
     */
    fun getFirstSubscriptionInSubscriptionSet(
        subscriptionSet: String,
        marketingFeed: SubscriptionMarketingFeedGson?
    ): Subscription? =
        marketingFeed?.subscriptionSets?.getSubscriptionSetForKey(subscriptionSet)
            ?.let { subscriptionSetForKey ->
                getSubscriptionOrderFromSubscriptionSet(
                    marketingFeed,
                    subscriptionSetForKey
                ).firstOrNull()
            }

    /**
     * Matching is exact and case-sensitive; a null flavor returns null even if some subscription
     * in the feed also has a null flavor.
     */
    fun getSubscriptionForFlavor(
        flavor: String?,
        marketingFeed: SubscriptionMarketingFeedGson?
    ): Subscription? =
        marketingFeed?.subscriptions
            ?.firstOrNull { flavor != null && it.flavor == flavor }

    // Given a location, marketingFeedInfo.locations["<location>"].flavor = "<subscription flavor>"
    // Find user pref data for <subscription flavor> and decide how to move forward

    // 1. If this flavor_id is in user's active subscription from server (accountSubscriptionInfo), then we can
    //      a. return subscription (no further action needed)
    // 2. Else this flavor_id does not have an active subscription for the user, check if user has a preferred subscription set
    // 3. If there is no preferred subscription set:
    //      a. send back subscription for flavor_id (as if the user had never bought any subscription)
    // 4. Else return the first subscription in the order of the preferred subscription set
    fun getSubscriptionForLocation(location: SubscriptionLocationsEnum): Flow<Subscription?> = callbackFlow {
        // The collector runs in a child coroutine on Dispatchers.IO built from the flow's own
        // context, so cancelling the collector cancels it too, while awaitClose below keeps the
        // producer open.
        CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
            MainActivity.subscriptionService().feedState.collect {
                if (it is DataResult.Success<SubscriptionMarketingFeedState>) {
                    when (it.data) {
                        SubscriptionMarketingFeedState.Idle -> { }
                        is SubscriptionMarketingFeedState.Loaded -> {
                            val stateDataClass = it.data as SubscriptionMarketingFeedState.Loaded
                            // A location without a flavor ends handling of only this feed emission
                            // through return@collect; no value is sent and later feed emissions
                            // are still processed.
                            val marketingFeedInfo = stateDataClass.subscriptionMarketingFeed
                            // 1. Figure out flavor ID for location
                            val flavorForLocation: String =
                                getFlavorForLocation(location, marketingFeedInfo)
                                    ?: return@collect
                            // 2. Is flavor ID in list of server active subs?
                            //      a. if true, return subscription
                            val accountSubscriptionInfo: List<SubscriptionInfo> =
                                getActiveSubscriptionsFromCore()
                            // If any active subscription's name equals the location flavor, the
                            // feed subscription for that flavor is sent and the rest of this
                            // emission is skipped; the sent value is null if the feed has no
                            // subscription with that flavor.
                            accountSubscriptionInfo.forEach {
                                if (flavorForLocation == it.GetName()) {
                                    send(
                                        getSubscriptionForFlavor(flavorForLocation, marketingFeedInfo)
                                    )
                                    return@collect
                                }
                            }

                            val subscriptionPrefs = MainActivity.getSubscriptionPrefs()
                            // The stored product id is passed as the preferred base plan id, the
                            // last fallback in getSubscriptionSet, while the bound service's
                            // purchasePref, or null when no service is bound, is the preferred
                            // subscription id.
                            val preferredBasePlanId = subscriptionPrefs.getProductId()
                            // returns null if preferredBasePlan is null or if setOrder() hasn't been
                            // called yet for the subscription set in question
                            val preferredSubscriptionSet = getSubscriptionSet(
                                marketingFeedInfo, location,
                                flavorForLocation,
                                MainActivity.getBoundSubScriptionService()?.purchasePref,
                                preferredBasePlanId
                            )

                            // The location flavor is always passed as prefFlavorKey, so the
                            // subscription-id and base-plan-id fallbacks only run when neither the
                            // location entry nor that flavor resolves to a set.
                            if (preferredSubscriptionSet == null) { // #3
                                send(getSubscriptionForFlavor(flavorForLocation, marketingFeedInfo))
                            } else {
                                // May send null when no flavor in the set's order matches a feed
                                // subscription.
                                val first =
                                    getSubscriptionOrderFromSubscriptionSet(
                                        marketingFeedInfo,
                                        preferredSubscriptionSet
                                    ).firstOrNull()
                                send(first)
                            }
                        }
                        SubscriptionMarketingFeedState.Loading -> { }
                    }
                }
            }
        }

        awaitClose()
    }

    /** Returns a subscription for subscription ID, if a subscription wasn't found returns null */
    fun getBasicSubscriptionInformationForSubscriptionId(subscriptionId: Long): Subscription? {
        // Asks Play Billing for the single prefixed id as a subscription product; a null result
        // skips the loop and returns null.
        val purchasableProducts =
            GooglePlayBillingManager.getProductDetails(
                listOf(
                    GooglePlayBillingManager.addSubscriptionPrefix(
                        subscriptionId
                    )
                ), BillingClient.ProductType.SUBS
            )
        // Offers are keyed by base plan id in a LinkedHashMap, so when several offers share a base
        // plan, the last offer's pricing phases replace the earlier ones while the plan keeps its
        // first position.
        purchasableProducts?.forEach { product ->
            // the product is a subscription with many basePlans, containing offers that have phases
            val basePlansProductMap: MutableMap<String, List<ProductDetails.PricingPhase>> =
                LinkedHashMap()
            // Build Base Plan Product Map
            product.subscriptionOfferDetails?.forEach {
                basePlansProductMap[it.basePlanId] = it.pricingPhases.pricingPhaseList
            }
            // Build Base Plan Subscription List for Subscription
            val basePlansSubList = basePlansProductMap.map { (basePlanId, basePlanPhases) ->
                val basePhase = GooglePlayBillingManager.findBasePricingPhase(basePlanPhases)
                // Base plans for which findBasePricingPhase finds no phase become null here and
                // are removed by filterNotNull.
                if (basePhase != null) {
                    BasePlan().apply {
                        this.subscriptionId = subscriptionId
                        subscriptionIdWithPrefix = GooglePlayBillingManager.addSubscriptionPrefix(
                            subscriptionId
                        )
                        // basePlanIdWithPrefix keeps the id exactly as Play reports it, while
                        // basePlanId stores it with the prefix removed.
                        basePlanIdWithPrefix = basePlanId
                        this.basePlanId = GooglePlayBillingManager.removeSubscriptionPrefix(basePlanId)
                        price = basePhase.formattedPrice
                        // The billing period is upper-cased with Locale.ROOT so the text passed to
                        // SubscriptionDuration.from does not change with the device language, as
                        // it could under a Turkish locale's dotted and dotless i.
                        duration = SubscriptionDuration.from(
                            basePhase.billingPeriod.uppercase(
                                Locale.ROOT
                            )
                        )
                    }
                } else {
                    null
                }
            }.filterNotNull()

            // Returns from the first product that yields at least one base plan; a product with
            // none is skipped and the next one tried.
            if (basePlansSubList.isNotEmpty()) {
                return Subscription (
                    subscriptionId = subscriptionId,
                    subscriptionIdWithPrefix = GooglePlayBillingManager.addSubscriptionPrefix(subscriptionId),
                    title = product.title,
                    basePlans = basePlansSubList
                )
            }
        }

        return null
    }

    fun getSubscriptionForSubscriptionId(
        subscriptionId: Long,
        marketingFeed: SubscriptionMarketingFeedGson?
    ): Subscription? =
        marketingFeed?.subscriptions?.firstOrNull {
            // Subscriptions with a null subscriptionId never match.
            it.subscriptionId?.let { subId ->
                subId == subscriptionId
        } ?: false
    }

    // This is subscription sets for player
    fun getSubscriptionSet(
        marketingFeed: SubscriptionMarketingFeedGson?,
        fromLocation: SubscriptionLocationsEnum,
        prefFlavorKey: String?,
        prefSubscriptionId: Long?,
        prefBasePlanId: Long?
    ): SubscriptionSet? {
        // Lookups run in order while no set has been found: the set named by the location entry,
        // the set for prefFlavorKey, the set for the flavor of the subscription matching
        // prefSubscriptionId, then the set for the flavor of the subscription that holds
        // prefBasePlanId.
        val locationFromEnum = marketingFeed?.locations?.getLocationFromEnum(fromLocation)
        var subscriptionSet: SubscriptionSet? = null
        if (locationFromEnum != null) {
            subscriptionSet =
                marketingFeed?.subscriptionSets?.getSubscriptionSetForKey(locationFromEnum.subscriptionSet)
        }

        // If we have no location then we should just get default
        if (subscriptionSet == null && prefFlavorKey != null) {
            subscriptionSet = marketingFeed?.subscriptionSets?.findSubscriptionSetForPreferredFlavorKey(
                prefFlavorKey
            )
        }

        // Example: no location entry and no set for prefFlavorKey, but prefSubscriptionId 7
        // matches a subscription flavored gold; the set found for gold is returned and the base
        // plan step is skipped.
        if (subscriptionSet == null && prefSubscriptionId != null) {
            val flavor = getSubscriptionForSubscriptionId(
                prefSubscriptionId,
                marketingFeed
            )?.flavor
            if (flavor != null) {
                subscriptionSet =
                    marketingFeed?.subscriptionSets?.findSubscriptionSetForPreferredFlavorKey(
                        flavor
                    )
            }
        }

        if (subscriptionSet == null && prefBasePlanId != null) {
            val flavor = getSubscriptionForBasePlanId(
                prefBasePlanId,
                marketingFeed
            )?.flavor
            if (flavor != null) {
                subscriptionSet =
                    marketingFeed?.subscriptionSets?.findSubscriptionSetForPreferredFlavorKey(
                        flavor
                    )
            }
        }

        return subscriptionSet
    }

    /** Subscription sets are broken up into an order. Get subscription based on that order.  */
    fun getSubscriptionOrderFromSubscriptionSet(
        marketingFeed: SubscriptionMarketingFeedGson,
        subscriptionSet: SubscriptionSet
    ): MutableList<Subscription> {
        // The result follows the set's order and, for each flavor, adds every subscription whose
        // flavor matches ignoring case. Order [b, a] with subscriptions a and B gives [B, a], a
        // flavor repeated in the order repeats its subscriptions, and a null order gives an empty
        // list.
        val subs: MutableList<Subscription> = ArrayList()
        subscriptionSet.order?.forEach { flavor ->
            marketingFeed.subscriptions?.forEach { thisSub ->
                if (flavor.equals(thisSub.flavor, ignoreCase = true)) {
                    subs.add(thisSub)
                }
            }
        }
        return subs
    }

    private fun getSubscriptionForBasePlanId(
        basePlanId: Long,
        marketingFeed: SubscriptionMarketingFeedGson?
    ): Subscription? {
        // Returns the first subscription that has any base plan with an equal basePlanId, so a
        // plan id shared by two subscriptions resolves to the earlier one.
        return marketingFeed?.subscriptions?.firstOrNull { sub ->
            sub.basePlans.firstOrNull { basePlan ->
                basePlan.basePlanId == basePlanId
            } != null
        }
    }

    internal fun allowSubscriptionPurchase(
        marketingFeed: SubscriptionMarketingFeedGson
    ): Boolean = when {
        // Purchase is allowed only when the flag is exactly true, with null treated like false,
        // and the feed lists at least one subscription.
        marketingFeed.allowSubscriptionPurchase == true ->
            marketingFeed.subscriptions.isNotEmpty()
        else ->
            false
    }

    fun showSubscriptionAd(location: SubscriptionLocationsEnum): Flow<Boolean> = callbackFlow {
        // Like getSubscriptionForLocation, collection runs on Dispatchers.IO in a child of the
        // flow's context and emits once per loaded feed.
        CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
            MainActivity.subscriptionService().feedState.collect {
                if (it is DataResult.Success<SubscriptionMarketingFeedState>) {
                    when (it.data) {
                        SubscriptionMarketingFeedState.Idle -> { }
                        is SubscriptionMarketingFeedState.Loaded -> {
                            val stateDataClass = it.data as SubscriptionMarketingFeedState.Loaded
                            val marketingFeedInfo = stateDataClass.subscriptionMarketingFeed
                            val isMarketingEnabled = allowSubscriptionPurchase(marketingFeedInfo)

                            var showAd: Boolean
                            // showBecauseOfFlavor stays true for locations that do not check a
                            // flavor, so for FIRST_RUN and ACCOUNT_DETAILS only the presence of
                            // their feed entry decides.
                            var showBecauseOfFlavor = true
                            when (location) {
                                SubscriptionLocationsEnum.FIRST_RUN -> showAd = marketingFeedInfo.locations?.firstRun != null
                                SubscriptionLocationsEnum.ACCOUNT_DETAILS -> showAd = marketingFeedInfo.locations?.accountDetails != null
                                SubscriptionLocationsEnum.MAIN_MENU -> showAd = false
                                SubscriptionLocationsEnum.RESOURCE_GUIDE -> {
                                    showAd = false
                                    showBecauseOfFlavor = getFlavorForLocation(location, marketingFeedInfo) != null
                                }
                                SubscriptionLocationsEnum.RECOMMENDED -> {
                                    showAd = false
                                    showBecauseOfFlavor = getFlavorForLocation(location, marketingFeedInfo) != null
                                }
                                SubscriptionLocationsEnum.STORE_HOME -> {
                                    showAd = false
                                    showBecauseOfFlavor = getFlavorForLocation(location, marketingFeedInfo) != null

                                }
                                SubscriptionLocationsEnum.LIBRARY_BAR -> {
                                    // Show the ad if the location is not in the feed or if it has no flavor.
                                    // Base plans are verified from the marketing feed, not with an API call.
                                    showAd = marketingFeedInfo.locations?.libraryBar != null
                                    showBecauseOfFlavor = getFlavorForLocation(location, marketingFeedInfo) != null
                                }
                                // Locations the feed has no entry for (getLocation gives null)
                                else -> showAd = false
                            }

                            // Emits true only when marketing is enabled and either showAd is false
                            // or the location has no flavor. A library bar entry with a flavor
                            // gives showAd true and showBecauseOfFlavor true, so false is sent;
                            // MAIN_MENU always forces showAd false, so it sends
                            // isMarketingEnabled.
                            send((!showAd || !showBecauseOfFlavor) && isMarketingEnabled)
                        }
                        SubscriptionMarketingFeedState.Loading -> { }
                    }
                }

            }
        }

        awaitClose()
    }

    internal fun isBillingAvailable(): Flow<Boolean> = callbackFlow {
        // collectLatest cancels handling of an earlier status when a newer one arrives; errors are
        // only printed, and only Success emits, always true, so false is never sent.
        MainActivity.subscriptionService().isBillingAvailableFlow.collectLatest {
            when (it) {
                is SubscriptionResultStatus.Error -> println(it.message)
                SubscriptionResultStatus.Idle -> { }
                SubscriptionResultStatus.Loading -> { }
                SubscriptionResultStatus.Success ->
                    send(true)
            }
        }

        awaitClose {  }
    }

    fun showPurchaseSubscriptionScreen(): Flow<Boolean> = callbackFlow {
        CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
            MainActivity.subscriptionService().feedState.collect {
                if (it is DataResult.Success<SubscriptionMarketingFeedState>) {
                    when (val fs = it.data) {
                        SubscriptionMarketingFeedState.Idle -> { }
                        is SubscriptionMarketingFeedState.Loaded -> {
                            val marketingFeedInfo = fs.subscriptionMarketingFeed
                            val isMarketingEnabled =  allowSubscriptionPurchase(marketingFeedInfo)

                            // Unlike subscriptionMarketingEnabled, this sends both true and false,
                            // once for each loaded feed, so a collector sees purchase being
                            // switched off as well as on.
                            send(isMarketingEnabled)
                        }
                        SubscriptionMarketingFeedState.Loading -> { }
                    }
                }
            }
        }

        awaitClose()
    }
}
