/*
 * Decides which cross-link action a product page offers and opens the screens those actions lead
 * to. crossLinkResult combines the document's DRM availability with the library's subscriptions,
 * using expiredSubscriptionForProduct, to pick Expired, LearnMore, related e-books, related audio
 * or None. learnMore and resubscribe open the subscription overview. openPreview launches
 * PreviewFragment in a fragment activity. showEquivalentProducts pushes a related-products
 * fragment onto the parent's container. The class keeps no state of its own; each call reads the
 * otLibrary singleton afresh.
 */
package quabevio.melvovio.store.product

import android.os.Bundle
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionMarketingToggle
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUtil
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.fragments.EquivalentProductsFragment
import quabevio.melvovio.store.fragments.PreviewFragment
import quabevio.melvovio.views.CrossLinkResult
import core.otBook.library.otLibrary
import unnamed.DrmItemState
import unnamed.SubscriptionInfo

class ProductFragmentViewModel : ViewModel() {

    /**
     * @description determines if there is an expired entitlement for the passed in list of subscription ids
     * which are the subscriptions that have this product's entitlement
     * @return the subscription id of an expired entitlement for this product
     */
    private fun expiredSubscriptionForProduct(containingSubscriptions: List<Long>): Long {
        // Matches each containing id against every library subscription, by subscription id or by
        // billing id.
        val subscriptions = otLibrary.getInstance().subscriptions
        var expiredId: Long = 0
        for (subscriptionId in containingSubscriptions) {
            for (otSubscription in subscriptions.items as List<SubscriptionInfo>) {
                val subId = otSubscription.GetSubscriptionId()
                val billingId = otSubscription.GetBillingId()
                if (subscriptionId == subId || subscriptionId == billingId) {
                    // status 2 marks an expired subscription
                    if (otSubscription.IsValid()) return 0 else if (otSubscription.GetStatus() == 2) {
                        // The subscription id is recorded even when the match was by billing id; a
                        // later expired match overwrites an earlier one.
                        expiredId = otSubscription.GetSubscriptionId()
                    }
                }
            }
        }
        return expiredId
    }

    private fun showAudioSwitch(productDetail: ProductDetail): Boolean {
        // True only for a non-audio product with at least one audio product id.
        return (!productDetail.isAudio && productDetail.audioProductIds != null && productDetail.audioProductIds!!.size > 0)
    }

    private fun showEBookSwitch(productDetail: ProductDetail): Boolean {
        // True only for an audio product with at least one text product id.
        return (productDetail.isAudio && productDetail.textProductIds != null && productDetail.textProductIds!!.size > 0)
    }

    /**
     * determines the cross-link results for the product detail
     */
    @WorkerThread
    fun crossLinkResult(productDetail: ProductDetail): CrossLinkResult {
        val inSubscriptionIds = productDetail.inSubscriptionIds
        val document = otLibrary.getInstance().getDocument(productDetail.productId)
        val itemState = DrmItemState(document)
        // Stays false when the library has no document for the product.
        var currentlyAvailable = false
        if (document != null) {
            val availability = itemState.getAvailability()
            val aggregateStatus = itemState.getAggregateStatus()
            // Availability 1 counts as available outright; availability 2 counts only with
            // aggregate status 1, 3 or 4; any other value leaves it false.
            if (availability == 1) currentlyAvailable = true else if (availability == 2) {
                currentlyAvailable = (aggregateStatus == 1 || aggregateStatus == 3 || aggregateStatus == 4)
            }
        }
        val expiredSubscriptionId: Long = expiredSubscriptionForProduct(productDetail.inSubscriptionIds)
        // Checks run in a fixed order and the first match wins: Expired, then LearnMore, then
        // related e-books, then related audio, then None.
        if (!currentlyAvailable && expiredSubscriptionId != 0L) {
            return CrossLinkResult(CrossLinkResult.Result.Expired, expiredSubscriptionId)
        }
        // LearnMore carries only the first subscription id, and only while the marketing toggle is
        // active.
        if (SubscriptionMarketingToggle.isActive() && !currentlyAvailable && inSubscriptionIds != null && inSubscriptionIds.size > 0) {
            return CrossLinkResult(CrossLinkResult.Result.LearnMore, inSubscriptionIds[0])
        }
        if (showEBookSwitch(productDetail)) {
            return CrossLinkResult(CrossLinkResult.Result.RelatedEbooks, 0)
        }
        // An audio product never reaches this check with text ids present, because the e-book
        // check above has already returned.
        return if (showAudioSwitch(productDetail)) CrossLinkResult(CrossLinkResult.Result.RelatedAudio, 0) else CrossLinkResult(CrossLinkResult.Result.None, 0)
    }

    /**
     * launch UI to display information about the passed in list of subscription ids
     */
    fun learnMore(activity: FragmentActivity, inSubscriptionIds: List<Long>) {
        if (inSubscriptionIds.isEmpty()) return
        for (subscriptionIds in inSubscriptionIds) {
            // The flavor key is resolved per id, but the feed check does not depend on the id.
            // Either the first id's flavor is launched, or nothing is when the feed value is null.
            val flavorName = SubscriptionUtil.flavorKeyForSubscriptionId(subscriptionIds)
            if (SubscriptionFeedParser.subscriptionMarketingFeed.value != null) {
                SubscriptionLauncher.launchSubscriptionActivity(
                    activity,
                    SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                        prefFlavor = flavorName,
                        fromLocationEnum = SubscriptionLocationsEnum.PRODUCT_DETAIL
                    )
                )
                // Stops after one launch so only one overview screen opens.
                break
            }
        }
    }

    /**
     * opens the sample document for the product
     */
    fun openPreview(activity: FragmentActivity, productDetail: ProductDetail) {
        val arg = Bundle()
        // The three values travel to PreviewFragment in the argument bundle under these string
        // keys.
        arg.putLong("KEY_PRODUCT_ID", productDetail.productId)
        arg.putString("KEY_TITLE", productDetail.title)
        arg.putString("KEY_SAMPLE_URL", productDetail.sampleUrl)
        OTFragmentActivity.launch(activity, PreviewFragment::class.java, arg)
    }

    /**
     * launch subscription resubscribe UI
     */
    fun resubscribe(activity: FragmentActivity?, expiredProductId: Long, expiredSubscriptionId: Long) {
        // A null activity means nothing is launched.
        if (activity != null) {
            val ss = otLibrary.getInstance().subscriptions
            for (sub in ss.items as List<SubscriptionInfo>) {
                val subId = sub.GetSubscriptionId()
                val billingId = sub.GetBillingId()
                // Matches the expired id by subscription id or billing id. Both ids of the
                // matching subscription are passed on, along with the product to return to.
                if (expiredSubscriptionId == subId || expiredSubscriptionId == billingId) {
                    SubscriptionLauncher.launchSubscriptionActivity(
                        activity,
                        SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                            prefSubscriptionId = sub.GetSubscriptionId(),
                            prefBasePlanId = sub.GetBillingId(),
                            fromLocationEnum = SubscriptionLocationsEnum.EXPIRATION_WARNING,
                            desiredProductId = expiredProductId,
                        )
                    )
                    // Only the first matching subscription opens the overview.
                    break
                }
            }
        }
    }

    /**
     * loads the related media carousel fragment
     */
    fun showEquivalentProducts(productDetail: ProductDetail, parentFragment: OTFragment, loadAudio: Boolean) {
        // Chooses audio ids when loadAudio is true, else text ids. A null list returns without
        // pushing anything.
        val eqProducts = (if (loadAudio) productDetail.audioProductIds else productDetail.textProductIds)
            ?: return
        val args = Bundle()
        val products = ArrayList<Int>(eqProducts.size)
        // Ids are stored as Long but put into the bundle as Int through toInt.
        for (productId in eqProducts) products.add(productId.toInt())
        args.putIntegerArrayList("products", products)
        args.putString("title", productDetail.title)
        // Pushed onto the parent fragment's container with parentFragment passed along.
        parentFragment.container.push(EquivalentProductsFragment::class.java, args, parentFragment)
    }
}
