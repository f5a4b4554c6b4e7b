/*
 * Shows the store home feed and routes taps on its rows to product, subscription, reader and URL
 * screens. When the view is created, the fragment observes the activity-scoped
 * StoreHomeViewModel's liveData and then calls loadFeed on the IO dispatcher. Each emission either
 * shows one of three error states (login, network or general) or rebuilds the vertical list from
 * the StoreHomeData rows. Each row view gets this fragment as its callback, so clicks come back
 * through the callback overrides at the end of the class. Whether error_container is visible is
 * state shared with onResume, which reloads the feed only on later resumes while an error is still
 * shown. The retry button's click listener is swapped for each error kind and goes through the
 * companion's static handlers.
 */
package quabevio.melvovio.store.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.LoginActivity
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.library.viewModels.BannerSubscriptionViewModelFactory
import quabevio.melvovio.fragments.library.viewModels.StoreHomeSubscriptionViewModel
import quabevio.melvovio.fragments.library.views.StoreHomeSubscriptionMarketingView
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.store.adapters.FeaturedProductAdapter
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Carousel
import quabevio.melvovio.store.data.FeaturedProducts
import quabevio.melvovio.store.data.IStoreRow
import quabevio.melvovio.store.data.MediumAds
import quabevio.melvovio.store.data.MediumAdsThreeItems
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.data.ProductList
import quabevio.melvovio.store.data.StoreHomeData
import quabevio.melvovio.store.data.SubscriptionMarketing
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModel
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModelFactory
import quabevio.melvovio.store.viewModels.StoreHomeViewModel
import quabevio.melvovio.store.views.CarouselView
import quabevio.melvovio.store.views.FeaturedProductsView
import quabevio.melvovio.store.views.MediumAdsThreeItemsView
import quabevio.melvovio.store.views.MediumAdsView
import quabevio.melvovio.store.views.ProductListView
import quabevio.melvovio.store.views.RecommendedMarketingFragmentView
import quabevio.melvovio.util.url.UrlUtil

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otSessionStatus
import core.otFoundation.settings.MelvoVioAccountManager

import java.net.URI

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

import org.greenrobot.eventbus.EventBus

import unnamed.JsonObjectWrapper

/**
 * Acts as the URL handler, store list callback and featured product callback for every row view it
 * inflates, so row clicks all end in the override methods below.
 */
class StoreHomeFragment : OTFragment(), IUrlHandler, StoreListAdapter.Callback,
    FeaturedProductAdapter.Callback {
    /**
     * These views are bound in onViewCreated; touching any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var unable_to_connect1: BaseTextView
    private lateinit var unable_to_connect2: BaseTextView
    private lateinit var error_container: FrameLayout
    private lateinit var vertical_container: LinearLayout
    private lateinit var turn_on_network_connection: BaseTextView
    private lateinit var retry_button: BaseButton
    private lateinit var progress: FrameLayout

    /**
     * activityViewModels scopes the model to the host activity, so a recreated fragment that
     * observes again can receive the last feed right away without a new load.
     */
    private val viewModel: StoreHomeViewModel by activityViewModels()
    /**
     * False until the first onResume finishes, so the first display does not start a second load
     * next to the one in onViewCreated.
     */
    private var hasResumed = false
    /**
     * Read from the "params" argument in onCreate and passed to every loadFeed call; it may be
     * null.
     */
    var urlParams: String? = null

    companion object {
        /** Retry after a general error: the feed loads again. */
        @JvmStatic
        fun onGeneralRetryClick(fragment: StoreHomeFragment, v: View) {
            // The new result arrives through the liveData observer in onViewCreated, which decides
            // the final error or content state and turns the spinner off.
            fragment.error_container.visibility = View.VISIBLE
            fragment.spinnerOn()
            fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                fragment.viewModel.loadFeed(fragment.urlParams)
            }
        }

        /** Retry after a network error: the network settings open. */
        @JvmStatic
        fun onNetworkRetryClick(fragment: StoreHomeFragment, v: View) {
            // This does not reload. The error container stays visible, so onResume reloads once
            // the user comes back from the settings screen.
            fragment.showNetworkSettings()
        }

        /** Log in after an invalid-account error. */
        @JvmStatic
        fun onLoginClick(fragment: StoreHomeFragment, v: View) {
            // A detached fragment has no context; in that case the click does nothing.
            val c = fragment.context
            if (c != null) {
                val intent = Intent(c, LoginActivity::class.java).apply {
                    putExtra("RESET_AUTH_SUPPRESS_SETTING", true)
                }
                c.startActivity(intent)
            }
        }

        /**
         * Stores urlParams under the same "params" key that onCreate reads back, so a recreated
         * fragment keeps its feed parameters.
         */
        fun newInstance(urlParams: String?): StoreHomeFragment {
            val args = Bundle()
            args.putString("params", urlParams)
            val fragment = StoreHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onBackPressed() {
        // The local copy lets the null check hold for the pop call; with no container the back
        // press is ignored.
        val container = container
        container?.pop(this)
    }

    override fun reset() {

    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = getString(R.string.store)
        mTextEngineId = 1
        // Null when the fragment was created without arguments, for example when newInstance was
        // not used.
        urlParams = arguments?.getString("params")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_store_home, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Do not load again the first time that the fragment is shown, only when the error container is visible
        if (hasResumed) {
            // When the error_container is visible, reload data
            if (error_container.visibility == View.VISIBLE) {
                // The error is hidden before the reload, so the observer starts from a clean state
                // and can show an error again if the load fails.
                hideError()
                spinnerOn()
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    viewModel.loadFeed(urlParams)
                }
            }
        }
        hasResumed = true
    }

    //region View Setup
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        unable_to_connect1 = view.findViewById(R.id.unable_to_connect1)
        unable_to_connect2 = view.findViewById(R.id.unable_to_connect2)
        error_container = view.findViewById(R.id.error_container)
        vertical_container = view.findViewById(R.id.vertical_container)
        turn_on_network_connection = view.findViewById(R.id.turn_on_network_connection)
        retry_button = view.findViewById(R.id.retry_button)
        progress = view.findViewById(R.id.progress)

        // The format string is filled with an empty argument, so the placeholder adds no text.
        val fmt = getString(R.string.store_unable_to_connect)
        val txt1 = String.format(fmt, "")
        unable_to_connect1.text = txt1

        // Initial state before any feed arrives: no error and the spinner showing.
        hideError()
        spinnerOn()

        // Observe the feed, then load it
        viewModel.liveData.observe(viewLifecycleOwner) { data ->
            var needLogin = false
            //check for invalid refresh token
            if (MelvoVioAccountManager.getInstance().isAuthenticated) {
                // An authenticated account whose stored authentication flags refresh_token_invalid
                // takes precedence over the feed data, even when data is present.
                val accountData: JsonObjectWrapper? =
                    MelvoVioAccountManager.getInstance().passwordManager.authentication
                if (accountData?.isBooleanValue("refresh_token_invalid") == true) {
                    needLogin = true
                    showNeedLoginError()
                }
            }
            // The login error was already shown in the check above, so this branch only skips
            // updateViews and the other error states.
            if(needLogin) {

            } else if (data == null && !QuabeVioApplication.getInstance().networkConnected()){
                showNetworkError()
            } else if (data == null || data.rows.isEmpty()) {
                showGeneralError()
            } else {
                updateViews(data)
                hideError()
            }
            // Runs after every branch, so the spinner never stays on after an emission.
            spinnerOff()
        }
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewModel.loadFeed(urlParams)
        }
    }

    /**
     * All three show methods return early without a context, because getString needs one.
     */
    private fun showGeneralError() {
        context ?: return
        // INVISIBLE hides the network hint but keeps its layout space, so the error text does not
        // shift.
        turn_on_network_connection.visibility = View.INVISIBLE
        retry_button.text = getString(R.string.messages_retry)
        retry_button.setOnClickListener { v -> onGeneralRetryClick(this, v) }
        error_container.visibility = View.VISIBLE
    }

    private fun showNetworkError() {
        context ?: return
        turn_on_network_connection.visibility = View.VISIBLE
        retry_button.text = getString(R.string.messages_retry)
        retry_button.setOnClickListener { v -> onNetworkRetryClick(this, v) }
        error_container.visibility = View.VISIBLE
    }

    private fun showNeedLoginError() {
        context ?: return
        turn_on_network_connection.visibility = View.INVISIBLE
        // This overwrites unable_to_connect1 and hides unable_to_connect2; the general and network
        // error methods do not restore either, so the login text stays after this has run once.
        unable_to_connect1.text = getString(R.string.your_account_information_appears_to_be_invalid)
        unable_to_connect2.visibility = View.INVISIBLE
        retry_button.text = getString(R.string.login)
        retry_button.setOnClickListener { v -> onLoginClick(this, v) }
        error_container.visibility = View.VISIBLE
    }

    private fun updateViews(data: StoreHomeData) {
        val c = context ?: return
        val inflater = LayoutInflater.from(c)
        // The list is rebuilt from scratch on each emission, so repeated feeds do not stack
        // duplicate rows; a spacer view always comes first.
        vertical_container.removeAllViews()
        val spacer = inflater.inflate(R.layout.store_home_spacer_view, vertical_container, false)
        vertical_container.addView(spacer)
        for (row: IStoreRow in data.rows) {
            // Rows are matched by type in this order, so a row matching both MediumAdsThreeItems
            // and MediumAds goes to the three-item layout.
            if (row is Carousel) {
                val carousel = inflater.inflate(R.layout.store_home_carousel, vertical_container, false) as CarouselView
                vertical_container.addView(carousel)
                carousel.initView(this, row)
            } else if (row is MediumAdsThreeItems) {
                // A three-item row whose ad count is not exactly 3 is dropped without a view.
                if (row.mediumAds.size == 3) {
                    val mediumAdsThreeItems = inflater.inflate(R.layout.store_home_medium_ads_three_items, vertical_container, false) as MediumAdsThreeItemsView
                    vertical_container.addView(mediumAdsThreeItems)
                    mediumAdsThreeItems.initView(this, row)
                }
            } else if (row is MediumAds) {
                val mediumAds = inflater.inflate(R.layout.store_home_medium_ads, vertical_container, false) as MediumAdsView
                vertical_container.addView(mediumAds)
                mediumAds.initView(this, row)
            } else if (row is SubscriptionMarketing) {
                val subscriptionMarketing = row
                if (subscriptionMarketing.displayType == SubscriptionMarketing.DisplayType.LibraryBar) {
                    // The viewModels delegate is keyed by the model class, so every LibraryBar row
                    // in this fragment shares one StoreHomeSubscriptionViewModel instance.
                    val storeHomeSubscriptionViewModel : StoreHomeSubscriptionViewModel by viewModels {
                        BannerSubscriptionViewModelFactory(SubscriptionLocationsEnum.STORE_HOME)
                    }
                    val rowContainer = inflater.inflate(R.layout.nux_fragment_footer_subscriptions_with_margin, vertical_container, false)
                    val subscriptionMarketingView = rowContainer.findViewById<StoreHomeSubscriptionMarketingView>(R.id.subscription_marketing_view)
                    // The flow is collected off the main thread, but each visibility change
                    // switches to Main; the collection ends when the view lifecycle is destroyed.
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        storeHomeSubscriptionViewModel.showSubscriptionAd.collectLatest { showAd ->
                            withContext(Dispatchers.Main) {
                                if(showAd)
                                    rowContainer.visibility = View.VISIBLE
                                else
                                    rowContainer.visibility = View.GONE

                            }
                        }
                    }
                    // The row is added at once; its visibility is then driven by
                    // showSubscriptionAd, which can hide it with GONE.
                    subscriptionMarketingView.initWithFlavor(storeHomeSubscriptionViewModel)
                    vertical_container.addView(rowContainer)
                }else if(subscriptionMarketing.displayType == SubscriptionMarketing.DisplayType.ResourceGuide){
                    // Shares one fragment-scoped RecommendedSubscriptionAdViewModel across all
                    // ResourceGuide rows, just as the LibraryBar case does.
                    val recommendedSubViewModel : RecommendedSubscriptionAdViewModel by viewModels {
                        RecommendedSubscriptionAdViewModelFactory(SubscriptionLocationsEnum.STORE_HOME)
                    }
                    val controlView = inflater.inflate(R.layout.nux_library_recommended_marketing_fragment, vertical_container, false)
                    val recommendedMarketingView = controlView.findViewById<RecommendedMarketingFragmentView>(R.id.sub_ad_view)
                    recommendedMarketingView.initFlavor(recommendedSubViewModel)
                    vertical_container.addView(controlView)
                }
            } else if (row is FeaturedProducts) {
                val featuredProducts = inflater.inflate(R.layout.store_home_featured_products, vertical_container, false) as FeaturedProductsView
                // The row view is registered as an observer of the fragment's lifecycle, not the
                // view lifecycle, so it gets fragment lifecycle events.
                this.lifecycle.addObserver(featuredProducts)
                vertical_container.addView(featuredProducts)
                // The fragment is passed twice, once for each row callback interface it
                // implements.
                featuredProducts.initView(this, this, row)
            } else if (row is ProductList) {
                val productList = inflater.inflate(R.layout.store_home_product_list, vertical_container, false) as ProductListView
                this.lifecycle.addObserver(productList)
                vertical_container.addView(productList)
                productList.initView(this, this, row)
            } else {
                // Unsupported!
                continue
            }
        }
    }


    private fun spinnerOn() {
        progress.visibility = View.VISIBLE
    }

    private fun spinnerOff() {
        progress.visibility = View.GONE
    }

    /**
     * Fades alpha from 1 to 0 while shrinking the layout height to 0 over the same 300 ms, then
     * removes the view from vertical_container; for example, a view 240 px tall reaches height 120
     * at about the halfway point.
     */
    private fun animateHide(view: View) {
        val anim1 = ValueAnimator.ofFloat(1f, 0f)
        anim1.duration = 300
        anim1.addUpdateListener { animation ->
            val value: Float = animation.animatedValue as Float
            view.alpha = value
        }
        // The height is written back through layoutParams on each frame, which makes the parent
        // lay out again and close the gap.
        val anim2 = ValueAnimator.ofInt(view.height, 0)
        anim2.duration = 300
        anim2.addUpdateListener { animation ->
            val value: Int = animation.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams = view.layoutParams
            layoutParams.height = value
            view.layoutParams = layoutParams
        }
        val set = AnimatorSet()
        set.playTogether(anim1, anim2)
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                vertical_container.removeView(view)
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        set.start()
    }

    private fun hideError() {
        error_container.visibility = View.GONE
    }

    private fun showNetworkSettings() {
        val c = context ?: return
        // resolveActivity is checked first because startActivity with no matching settings
        // activity would throw ActivityNotFoundException.
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        if (intent.resolveActivity(c.packageManager) != null) {
            c.startActivity(intent)
        }
    }
    // endregion

    //region Click/View Callbacks
    override fun itemBuyClicked(element: Product) {
        // The purchase is not handled here; the product id is posted as a string on the default
        // EventBus for whichever subscriber handles ProductPurchaseEvent.
        val event = ProductPurchaseEvent(element.productId.toString())
        EventBus.getDefault().post(event)
        return
    }

    override fun itemClicked(element: Product) {
        // The analytics row type is always "featured_products" here, whichever row view made the
        // call.
        openStoreProduct(element)
        AnalyticsDelegate.logEvent(
            "store", "tap_home_item",
            AnalyticsParam("rowType", "featured_products"),
            AnalyticsParam("action_type", "item"),
            AnalyticsParam("store_button_source", otSessionStatus.Instance().GetStateForKey("store_button_source"))
        )
        return
    }

    override fun lastItemReached() {
    }

    override fun openBook(product: Product?) {
        val productId: Long?
        if (product == null){
            return
        }
        // A bundle opens its last bundled id; for example, bundle ids [10, 20, 30] give productId
        // 30. A non-bundle or a bundle with no ids uses the product's own id.
        if (product.isBundle() && product.getBundleIds() != null && product.getBundleIds().isNotEmpty()) {
            // bundle handling, take the last item
            val productIds: MutableList<Long> = product.getBundleIds()
            productId = productIds[productIds.size - 1]
        } else {
            productId = product.productId
        }
        openBook(productId!!)
    }

    override fun openBook(productId: Long) {
        // The route depends on the library document's documentType: 2 opens the audio player, 7
        // opens the library video screen, and anything else opens the web reader.
        val doc = otLibrary.getInstance().getDocument(productId)
        val type = doc.documentType
        if (type == 2) {
            AudioPlayerFragment.launchProduct(activity as Context, productId, null, "store_home", false)
        } else if(type == 7){
            // The video route needs a context, so it does nothing while the fragment is detached.
            context?.let {
                LibraryLauncher.launchLibrary(it, LibraryScreenRoutes.VideoScreen.withArgs(productId, "store"))
            }
        } else {
            //open web reader
            BibleWebViewRepo.openDocumentInMainWebView(doc, null)
        }
    }

    override fun openStoreProduct(product: Product?) {
        if(product == null){
            return
        }
        // While offline, no screen opens and only a short toast is shown.
        if (QuabeVioApplication.getInstance().networkConnected()) {
            // Subscription products open the subscription overview in a separate activity with URL
            // as the location; all other forms push a ProductFragment into this fragment's
            // container.
            if(product.productForm == ProductFormEnum.SUBSCRIPTION && getActivity() != null){
                SubscriptionLauncher.launchSubscriptionActivity(
                    requireActivity(),
                    SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                        prefSubscriptionId = product.productId,
                        fromLocationEnum = SubscriptionLocationsEnum.URL
                    )
                )
            } else {

                // The source page is recorded before the product screen opens, so billing
                // analytics can link a later purchase to the product list.
                GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.PRODUCT_LIST)
                val args = Bundle()
                args.putLong("ProductID", product.productId)
                // Passing this fragment's target container makes the product page open in the same
                // container stack that onBackPressed pops.
                args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                args.putInt("WindowID", 1)
                args.putString("launch_source", "home")
                container.push(ProductFragment::class.java, args, this)
            }
        } else {
            //spin off a toast notifying the user
            Toast.makeText(
                context,
                getString(R.string.library_network_unavailable),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Logs the tap event first, then sends http and https targets to handleHttpUrl and melvovio
     * targets to handleCustomUrl; without an activity nothing is logged or opened.
     */
    override fun handleTargetUrl(target: URI, analyticsRowType: String, analyticsActionType: String) {
        val activity: FragmentActivity? = activity
        if(activity != null){
            val urlHandler = UrlUtil(activity)
            AnalyticsDelegate.logEvent(
                "store", "tap_home_item",
                AnalyticsParam("rowType", analyticsRowType),
                AnalyticsParam("action_type", analyticsActionType),
                AnalyticsParam("store_button_source", otSessionStatus.Instance().GetStateForKey("store_button_source"))
            )

            // Only http, https and melvovio schemes are handled. Any other scheme is ignored
            // after the analytics event has already been logged.
            if(target.scheme == "http" || target.scheme == "https"){
                // The URI is turned back into its full string, so query and fragment parts reach
                // the handler unchanged.
                urlHandler.handleHttpUrl(target.toString())
            } else if (target.scheme == "melvovio") {
                val url = target.toString()
                urlHandler.handleCustomUrl(url)
            }
        }
    }
    //endregion
}
