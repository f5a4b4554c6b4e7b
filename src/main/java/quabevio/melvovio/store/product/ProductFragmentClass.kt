/*
 * Shows a store product's detail page built from child fragments that all receive one
 * ProductDetail. onCreateView reads the launch arguments, adds the child fragments and, after the
 * first layout pass, starts a single fetch through reload. reload fetches on the IO dispatcher and
 * hands the result to onLoadFinished. That method passes the detail to every child, adjusts the
 * wishlist, upgrade and price state, and then calls populateViews to fill the text, cross-link and
 * preview controls. The launch source "first_run" trims several sections and makes a purchase
 * close the page, and the event-bus registration and both coroutine scopes last from onCreate to
 * onDestroy.
 */
package quabevio.melvovio.store.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.iap.events.EventPurchase
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.FileDownloadStarted
import quabevio.melvovio.store.fragments.EquivalentProductsFragment
import quabevio.melvovio.store.fragments.StoreHolderFragment
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.store.util.StoreCustomLinkMovementMethod
import quabevio.melvovio.store.util.StoreTabs
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.store.viewModels.WishListViewModel
import quabevio.melvovio.util.NavUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.CrossLinkResult
import quabevio.melvovio.views.StoreCrossLinkButton
import quabevio.melvovio.views.store.AddToWishlistButton
import quabevio.melvovio.views.store.UpgradeButton
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.common.collect.Lists

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otSessionStatus
import core.otFoundation.settings.MelvoVioAccountManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe

import unnamed.PaidFeatureManager

class ProductFragment : OTFragment(), CoverImageFragment.Callback, PopupMenu.OnMenuItemClickListener {

    private lateinit var mScrollView: NestedScrollView
    private lateinit var mProgressBar: View
    private lateinit var mBackArrow: View
    private lateinit var mBackLabel: BaseTextView
    private lateinit var mPreviewChevron: ImageView
    private lateinit var mPreviewLabel: TextView
    private lateinit var mTitlePrimary: TextView
    private lateinit var mTitleSecondary: TextView
    lateinit var mCrossLink: StoreCrossLinkButton
    private lateinit var mDescription: TextView
    private lateinit var mMetaDataOuterContainer: View
    private lateinit var mRecommendedOuterContainer: View
    private lateinit var mUpgradeButton: UpgradeButton
    lateinit var mAddToWishlistButton: AddToWishlistButton
    private lateinit var mCoverImageFragment: CoverImageFragment
    private lateinit var mMetaDataFragment: MetadataFragment
    private lateinit var mWhatsIncludedFragment: WhatsIncludedFragment
    /**
     * Nullable because addRecommendedFragment skips creating it when launched from "first_run";
     * callers use safe calls.
     */
    private var mRecommendedFragment: RecommendedFooterFragment? = null
    private lateinit var mFeaturesFragment: FeaturesFragment
    /**
     * Stays null when the parent book set is turned off by argument or the launch source is
     * "first_run".
     */
    private var mBookSetParentFragment: BookSetParentFragment? = null
    /**
     * Stays null for "first_run" launches, like the recommended footer.
     */
    private var mRelatedProductsFragment: RelatedProductsFragment? = null
    private lateinit var mBuyButtonFragment: BuyButtonFragment
    lateinit var viewModel: ProductFragmentViewModel
    lateinit var wishListViewModel: WishListViewModel
    /**
     * Set only by a successful onLoadFinished; until then the preview, cross-link and
     * equivalent-products actions return without doing anything.
     */
    private var mProductDetail: ProductDetail? = null
    /**
     * Limits the FileDownloadStarted handler to one reload per fragment instance, so downloads of
     * several included items don't each trigger a refetch.
     */
    private var postPurchaseAlreadyReloaded = false

    private val mLibraryHelper = LibraryHelper.instance()

    /**
     * Read from the arguments in onCreateView and compared against "first_run" throughout; falls
     * back to "unknown" when no source is given.
     */
    private var mLaunchSource = "unknown"

    /**
     * Main-dispatcher scope for detail fetches, created in onCreate and cancelled in onDestroy so
     * a late result doesn't reach a destroyed fragment.
     */
    private lateinit var reloadScope: CoroutineScope

    private lateinit var crossLinkScope: CoroutineScope

    var urlParams: String? = null  //extra query params passed along with the product detail request

    private var mShowParentBookSet: Boolean  = true

    var isSubscriptionPreview = false

    private var isStacked = false

    /**
     * Read from the "ProductID" argument and left at -1 when the argument or the bundle is absent.
     */
    var mProductId: Long = 0

    private var inWishList = false

    @Subscribe
    fun onEvent(event: FileDownloadStarted) {
        if (postPurchaseAlreadyReloaded)
            return

        val thisProduct = mProductDetail?.getIncluded()?.find { it.productId == event.productId }
        if (thisProduct != null) {
            reload(mProductId)
            postPurchaseAlreadyReloaded = true
        }

    }

    @Subscribe
    fun onEvent(event: EventPurchase) {
        when (mLaunchSource) {
            "first_run" -> onBackPressed()
        }
    }

    /**
     * The argument check and the "first_run" check both leave mBookSetParentFragment null, which
     * is why onLoadFinished calls it with a safe call.
     */
    private fun addBookSetParentFragment() {
        if(!mShowParentBookSet) {
            return
        }
        if (mLaunchSource == "first_run") {
            return
        }
        mBookSetParentFragment = BookSetParentFragment(this)
        childFragmentManager
            .beginTransaction()
            .add(R.id.book_set_parent_fragment, mBookSetParentFragment!!)
            .commitAllowingStateLoss()
    }

    private fun addBuyButtonFragment() {
        // Reuses this fragment's own arguments bundle when one exists, so the launch source is
        // also written into that bundle before it is handed to the buy button.
        val args = arguments ?: Bundle()
        args.putString("launch_source", mLaunchSource)
        mBuyButtonFragment = BuyButtonFragment.newInstance(args, mLibraryHelper, this)
        childFragmentManager
            .beginTransaction()
            .add(R.id.buy_button_fragment, mBuyButtonFragment)
            .commitAllowingStateLoss()
    }

    private fun addCoverImageFragment() {
        mCoverImageFragment = CoverImageFragment()
        mCoverImageFragment.callback = this
        childFragmentManager
            .beginTransaction()
            .add(R.id.cover_image_fragment, mCoverImageFragment)
            .commitAllowingStateLoss()
    }

    private fun addFeaturesFragment() {
        mFeaturesFragment = FeaturesFragment()
        childFragmentManager
            .beginTransaction()
            .add(R.id.features_fragment, mFeaturesFragment)
            .commitAllowingStateLoss()
    }

    private fun addMetaDataFragment() {
        mMetaDataFragment = MetadataFragment()
        childFragmentManager
            .beginTransaction()
            .add(R.id.metadata_fragment, mMetaDataFragment)
            .commitAllowingStateLoss()

        // The metadata child is still added for subscription previews; only its outer container is
        // hidden.
        if (isSubscriptionPreview) {
            mMetaDataOuterContainer.visibility = View.GONE
        }
    }

    private fun addRecommendedFragment() {
        if (mLaunchSource == "first_run") {
            return
        }
        mRecommendedFragment = RecommendedFooterFragment(this)
        childFragmentManager
            .beginTransaction()
            .add(R.id.recommended_fragment, mRecommendedFragment!!)
            .commitAllowingStateLoss()

        // As with metadata, the footer fragment is added, and only its container is hidden for
        // subscription previews.
        if (isSubscriptionPreview) {
            mRecommendedOuterContainer.visibility = View.GONE
        }
    }

    private fun addRelatedProductsFragment() {
        if (mLaunchSource == "first_run") {
            return
        }
        mRelatedProductsFragment = RelatedProductsFragment(this)
        childFragmentManager
            .beginTransaction()
            .add(R.id.related_products_fragment, mRelatedProductsFragment!!)
            .commitAllowingStateLoss()
    }

    private fun addWhatsIncludedFragment() {
        mWhatsIncludedFragment = WhatsIncludedFragment(this)
        childFragmentManager
            .beginTransaction()
            .add(R.id.whats_included_fragment, mWhatsIncludedFragment)
            .commitAllowingStateLoss()
    }

    /**
     * When this page was pushed as a stacked page, it pops itself and posts Finish so the
     * equivalent-products screen beneath also closes. Otherwise it opens that screen through the
     * view model, with loadAudio choosing the audio or ebook list.
     */
    fun equivalentProductsPressed(loadAudio: Boolean) {
        if (isStacked) {
            onBackPressed()
            UXEventBus.getDefault().post(EquivalentProductsFragment.Finish())
        } else {
            mProductDetail?.let { viewModel.showEquivalentProducts(it, this, loadAudio) }
        }
    }

    private fun handleCrossLink() {

        // The lookup needs a loaded detail, so it does nothing before onLoadFinished has stored
        // one.
        val productDetail = mProductDetail ?: return

        // Runs on the main scope so the button can be updated directly; only the lookup itself
        // moves to the IO dispatcher.
        crossLinkScope.launch {
            //subscription previews skip the cross-link lookup
            val crossLinkResult: CrossLinkResult =
                if (isSubscriptionPreview) CrossLinkResult(CrossLinkResult.Result.None, 0) else
                    withContext(Dispatchers.IO) {
                        viewModel.crossLinkResult(productDetail)
                    }

            // The fragment may have been detached while the IO lookup ran, so the activity is
            // checked again before touching views. The click listeners capture this reference.
            val activityReference = activity
            if (activityReference == null || isDetached) {
                return@launch
            }

            when (crossLinkResult.result) {
                CrossLinkResult.Result.Expired -> {

                    mCrossLink.showExpired()
                    mCrossLink.setOnClickListener {
                        // The feed value is read at click time rather than at setup, so a feed
                        // that loads later still affects where the click goes.
                        val subscriptionMarketingFeed = SubscriptionFeedParser.subscriptionMarketingFeed.value
                        if (subscriptionMarketingFeed?.allowSubscriptionPurchase == true) {
                            // Resubscribing needs the target subscription id carried in the
                            // result, alongside the product id.
                            viewModel.resubscribe(
                                activityReference,
                                productDetail.productId,
                                crossLinkResult.targetSubscriptionId
                            )
                        } else {
                            SubscriptionUrlUtil.showSubscriptionManagementPage(activityReference)
                        }
                    }
                }

                CrossLinkResult.Result.LearnMore -> {
                    mCrossLink.showWithSubscription()
                    mCrossLink.setOnClickListener {
                        val subscriptionMarketingFeed = SubscriptionFeedParser.subscriptionMarketingFeed.value
                        if (subscriptionMarketingFeed?.allowSubscriptionPurchase == true) {
                            // Passes every subscription id the product is part of, so the view
                            // model can present the choices.
                            viewModel.learnMore(
                                activityReference,
                                productDetail.inSubscriptionIds
                            )
                        } else {
                            SubscriptionUrlUtil.showSubscriptionPurchasePage(activityReference)
                        }
                    }
                }
                CrossLinkResult.Result.RelatedEbooks -> {
                    mCrossLink.showRelatedEbooks()
                    mCrossLink.setOnClickListener { equivalentProductsPressed(false) }
                }
                CrossLinkResult.Result.RelatedAudio -> {
                    mCrossLink.showRelatedAudio()
                    mCrossLink.setOnClickListener { equivalentProductsPressed(true) }
                }
                else -> {
                    mCrossLink.visibility = View.GONE
                }
            }
        }
    }

    private fun handlePreview() {
        val productDetail = mProductDetail ?: return
        val sampleUrl = productDetail.sampleUrl
        // The literal text "null", in any case, counts as missing, so a sampleUrl of "NULL" hides
        // the controls just like an empty one. Audio products never show the preview link.
        if (sampleUrl.isNullOrEmpty() || "null".equals(sampleUrl, ignoreCase = true) || productDetail.isAudio) {
            // Collapsing the height keeps both views in the layout, unlike GONE, while making them
            // neither visible nor tappable.
            setZeroHeight(mPreviewChevron)
            setZeroHeight(mPreviewLabel)
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        // Closing means popping this page from its holding container rather than finishing the
        // activity.
        container.pop(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both scopes use Dispatchers.Main because their results update views; onDestroy cancels
        // them.
        reloadScope = CoroutineScope(Dispatchers.Main)
        crossLinkScope = CoroutineScope(Dispatchers.Main)
        viewModel =  ViewModelProvider(this)[ProductFragmentViewModel::class.java]
        wishListViewModel =  ViewModelProvider(this)[WishListViewModel::class.java]

        // Registered here and unregistered in onDestroy, so purchase and download events arrive
        // even while the view is being rebuilt.
        EventBusStore.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout file differs for tablets and phones, but both must provide every id looked up
        // below.
        mRootView = inflater.inflate(if (UIUtils.isTablet()) R.layout.store_view_product_tablet_f else R.layout.store_view_product_phone_f, container, false)
        mScrollView = mRootView.findViewById(R.id.scroll_view)
        mProgressBar = mRootView.findViewById(R.id.progress_bar)
        mBackArrow = mRootView.findViewById(R.id.back_arrow)
        mBackLabel = mRootView.findViewById(R.id.back_label)
        mPreviewChevron = mRootView.findViewById(R.id.preview_chevron)
        mPreviewLabel = mRootView.findViewById(R.id.preview_label)
        mTitlePrimary = mRootView.findViewById(R.id.title)
        mCrossLink = mRootView.findViewById(R.id.cross_link_button)
        mTitleSecondary = mRootView.findViewById(R.id.second_title)
        mDescription = mRootView.findViewById(R.id.description)
        mMetaDataOuterContainer = mRootView.findViewById(R.id.metadata_fragment_outer_container)
        mRecommendedOuterContainer = mRootView.findViewById(R.id.recommended_fragment_outer_container)
        mUpgradeButton = mRootView.findViewById(R.id.upgrade_button)
        mAddToWishlistButton = mRootView.findViewById(R.id.add_to_wishlist_button)
        // Arguments are read before any child fragment is added, because the add methods check
        // mLaunchSource, isSubscriptionPreview and mShowParentBookSet.
        isStacked = arguments?.getBoolean("is_stacked", false) ?: false
        isSubscriptionPreview = arguments?.getBoolean("KEY_SUBSCRIPTION_PREVIEW", false) ?: false
        urlParams = arguments?.getString("params",null)
        mProductId = arguments?.getLong("ProductID", -1) ?: -1
        mLaunchSource = arguments?.getString(LAUNCH_SOURCE_KEY, null) ?: "unknown"
        mShowParentBookSet = arguments?.getBoolean(SHOW_PARENT_BOOK_SET, true) ?: true

        // Content stays hidden behind the progress bar until populateViews runs after a successful
        // load.
        mScrollView.visibility = View.INVISIBLE
        mProgressBar.visibility = View.VISIBLE

        // Each add commits with state loss allowed, so the transactions don't throw if the state
        // was already saved.
        addCoverImageFragment()
        addMetaDataFragment()
        addBookSetParentFragment()
        addRelatedProductsFragment()
        addWhatsIncludedFragment()
        addFeaturesFragment()
        addRecommendedFragment()
        addBuyButtonFragment()

        mBackArrow.setOnClickListener { onBackPressed() }
        mPreviewChevron.setOnClickListener { openPreview() }
        mPreviewLabel.setOnClickListener { openPreview() }

        val wishListItems = wishListViewModel.wishListItems

        // Recomputes the button state from mProductId whenever the wishlist data changes,
        // including additions and removals made by this page.
        wishListItems.observe(viewLifecycleOwner){
            mAddToWishlistButton.setInWishList(wishListViewModel.isOnWishList(mProductId))
        }

        // Hides the wishlist button only for this single product id, and only when
        // PaidFeatureManager reports that id as paid.
        if (mProductId.toInt() == 80692 && PaidFeatureManager.getInstance().isFeaturePaid(mProductId.toInt())){
            mAddToWishlistButton.setHideWishlistButton(true)
        }

        mAddToWishlistButton.setWishListCallback {
            if (wishListViewModel.isOnWishList(mProductId)) {
                // The popup's "go to wishlist" item casts the container to StoreHolderFragment, so
                // the popup is offered only inside that holder. Elsewhere a tap removes the item
                // directly.
                if (this.container is StoreHolderFragment) {
                    val popup = PopupMenu(requireContext(), mAddToWishlistButton)
                    val inflater: MenuInflater = popup.menuInflater
                    inflater.inflate(R.menu.wishlist, popup.menu)
                    popup.setOnMenuItemClickListener(this)
                    popup.show()
                } else {
                    wishListViewModel.removeProductFromWishList(mProductId)
                }
            } else {

                // Adding requires a signed-in account; otherwise a dialog offers login instead of
                // changing the list.
                if (MelvoVioAccountManager.getInstance().isAuthenticated) {
                    wishListViewModel.addProductToWishList(mProductId)

                } else {
                    val activity = requireActivity()
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.store_account_required)
                    builder.setMessage(R.string.store_wishlist_please_create_account)
                    builder.setCancelable(true)


                    val s = getString(R.string.account_create_account)
                    // The dialog is dismissed after NavUtils.showLogin is started; nothing is
                    // added to the wishlist afterwards.
                    builder.setPositiveButton(s) { dialog, _ ->
                        NavUtils.showLogin(
                            requireContext(),
                            true
                        )
                        dialog.dismiss()
                    }
                    builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    val dialog: AlertDialog = builder.create()
                    dialog.show()

                }

            }

        }

        val activity = getActivity()
        // The product page draws its own back arrow, so the host toolbars are hidden here;
        // onDestroy restores the holder's toolbar.
        if (activity is OTFragmentActivity) {
            activity.hideToolbarShadow()
            activity.hideToolbar()
        }

        val productHolder = this.container
        if (productHolder is StoreHolderFragment) {
            productHolder.hideToolbar()
        }


        // The listener removes itself on its first call, so the detail is fetched once after the
        // first layout rather than on every later layout change.
        mRootView.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                reload(mProductId)
            }

        })


        // The returned view is the wrapper, with the inflated layout inside it.
        val frameLayout = otFragmentViewWrapper(context, this)
        frameLayout.addView(mRootView)

        // Logged on every view creation, so a recreated view logs select_product again.
        AnalyticsDelegate.logEvent("store", "select_product", *arrayOf(
            AnalyticsParam("page_type", mLaunchSource),
                AnalyticsParam("store_button_source", otSessionStatus.Instance().GetStateForKey("store_button_source")),
                AnalyticsParam("product_id", mProductId))
        )

        return frameLayout
    }

    override fun onDestroy() {
        // Cancelling stops any fetch or cross-link lookup still running, so onLoadFinished and the
        // button updates don't run on a destroyed fragment.
        reloadScope.coroutineContext.cancel()
        crossLinkScope.coroutineContext.cancel()
        val productHolder = container
        if (productHolder is StoreHolderFragment) {
            productHolder.showToolbar()
        }
        EventBusStore.getDefault().unregister(this)

        super.onDestroy()
    }

    fun onLoadFinished(productDetail: ProductDetail?) {
        // A failed fetch shows a short error toast and closes the page instead of leaving the
        // progress bar visible.
        if (productDetail == null) {
            Toast.makeText(context, "Error loading product info", Toast.LENGTH_SHORT).show()
            onBackPressed()
        } else {
            mProductDetail = productDetail
            // Every child receives the same ProductDetail object. Optional children are skipped
            // when they were never added.
            mCoverImageFragment.loadFinished(productDetail)
            mMetaDataFragment.loadFinished(productDetail)
            if (mShowParentBookSet) {
                mBookSetParentFragment?.loadFinished(productDetail)
            }
            mRelatedProductsFragment?.loadFinished(productDetail)
            mWhatsIncludedFragment.loadFinished(productDetail)
            mFeaturesFragment.loadFinished(productDetail)
            mRecommendedFragment?.loadFinished(productDetail)
            mBuyButtonFragment.loadFinished(productDetail)


            if (productDetail.ownsProduct()) {
                mLibraryHelper.addOwnsProduct(productDetail.productId)
            }

            // The cached store price replaces ourPrice only after the children were notified, but
            // before populateViews.
            val maybePrice = AmazonAndGooglePlayPriceTracker.instance.lookupCachedPrice(mProductId)
            if (maybePrice != null) {
                productDetail.ourPrice = maybePrice //let's apply the latest price info
            }

            // Unavailable products, and any product on a "first_run" page, hide the wishlist
            // button for good; later loads don't show it again.
            if (!productDetail.isAvailable || mLaunchSource  == "first_run") {
                mAddToWishlistButton.visibility = View.GONE
            }


            val includedProducts = productDetail.included
            if (includedProducts != null && includedProducts.isNotEmpty()) {
                val productForm = productDetail.productForm

                // Shown only for book sets with upgrades remaining. For example, 10 included
                // volumes and 3 upgrades available give owned 7 of total 10.
                if (ProductFormEnum.isBookSet(productForm) && productDetail.upgradesAvailable > 0) {
                    mUpgradeButton.visibility = View.VISIBLE

                    val totalNum = includedProducts.size
                    val upgrades = productDetail.upgradesAvailable
                    val libCount = totalNum - upgrades
                    mUpgradeButton.ownedVolumes = libCount
                    mUpgradeButton.totalVolumes = totalNum
                }
            }

            populateViews()

            //now let's go fetch prices
            val productIds: MutableList<Long> = Lists.newArrayList()
            productIds.add(mProductId)
            AmazonAndGooglePlayPriceTracker.instance.lookupPricesForProductIds(productIds)
        }
    }

    private fun openPreview() {
        // Needs both a loaded detail and an attached activity, so taps during loading or after
        // detach do nothing.
        val productDetail = mProductDetail ?: return
        val activityReference = activity ?: return

        viewModel.openPreview(activityReference, productDetail)

    }

    private fun populateViews() {
        val productDetail = mProductDetail ?: return

        mScrollView.visibility = View.VISIBLE

        // The cross-link lookup is started here, so it runs again after each successful load.
        handleCrossLink()
        mTitlePrimary.text = productDetail.title
        mTitleSecondary.text = productDetail.subtitle
        mDescription.text = productDetail.description
        if (mLaunchSource != "first_run") {
            // Link handling in the description is turned off for "first_run" pages, so links there
            // can't navigate away.
            mDescription.movementMethod = StoreCustomLinkMovementMethod(activity)
        }
        mProgressBar.visibility =  View.GONE

        handlePreview()
    }

    /**
     * Fetches on the IO dispatcher with urlParams as extra query parameters. The result, null on
     * failure, always goes to onLoadFinished on the main thread.
     */
    private fun reload(productId: Long) {
        reloadScope.launch {
            val detail = withContext(Dispatchers.IO) {
                StoreUtils.requestProductDetail(true, productId, urlParams)
            }
            onLoadFinished(detail)
        }

    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Handles the two items of the wishlist popup; any other or null item returns false so the
        // menu can handle it.
        if (item != null) {
            when (item.itemId) {
                R.id.remove_from_wishlist -> {
                    wishListViewModel.removeProductFromWishList(mProductId)
                    return true
                }

                R.id.go_to_wishlist -> {
                    // This cast is safe because the popup is created only when the container is a
                    // StoreHolderFragment.
                    val storeHolder = container as StoreHolderFragment
                    // Switches the store to the wishlist tab by its enum ordinal; this page is
                    // left where it is.
                    storeHolder.storeFragment.ForceTab(StoreTabs.WISHLIST_TAB.ordinal)
                    return true
                }
            }
        }

        return false
    }

    override fun onPreviewClick() {
        openPreview()
    }

    override fun reset() {
    }

    companion object {
        const val LAUNCH_SOURCE_KEY = "launch_source"
        const val SHOW_PARENT_BOOK_SET = "show_parent_book_set"

        /**
         * Writes height 0 back through the layoutParams setter, which requests a new layout so the
         * change takes effect.
         */
        private fun setZeroHeight(view: View) {
            val layoutParams = view.layoutParams
            layoutParams.height = 0
            view.layoutParams = layoutParams
        }
    }

}
