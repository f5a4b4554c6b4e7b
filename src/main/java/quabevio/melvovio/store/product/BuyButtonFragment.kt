/*
 * Shows one store product's buy, download, open or cancel button together with its sale price,
 * struck-out list price, an unavailable notice and a subscription label. The fragment registers on
 * the store event bus in onCreate and unregisters in onDestroy. Download and price events change
 * the button state and text, and updateUI works out that state from the library helper, billing
 * ownership and subscription status. loadFinished supplies the product and must run after
 * onViewCreated has bound the views; until then every event handler returns early. A click acts on
 * the current state through the activity-scoped view model, the store manager or the launchers.
 */
package quabevio.melvovio.store.product

import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import quabevio.melvovio.R
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUtil
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.FileDownloadFailed
import quabevio.melvovio.store.events.FileDownloadStarted
import quabevio.melvovio.store.events.ProductDownloadCancelled
import quabevio.melvovio.store.events.ProductDownloadFinished
import quabevio.melvovio.store.util.BundleDownloadManager
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.store.viewModels.BuyButtonViewModel
import quabevio.melvovio.views.BuyButton

import core.otBook.library.otLibrary

import org.greenrobot.eventbus.Subscribe

import unnamed.DownloadManager2
import unnamed.DrmItemState
import unnamed.PaidFeatureManager
import unnamed.StoreManager

class BuyButtonFragment : Fragment {

    /**
     * The button's current meaning, set by updateUI and the download event handlers and read by
     * buyButtonClicked. buyButtonClicked has no branch for InstalledDoNotOpen, so a click in that
     * state does nothing.
     */
    enum class ButtonState {
        Installed,
        Download,
        Downloading,
        Buy,

        /*
        Bundle has been installed.
        Do not open the document in the library.
        * */
        InstalledDoNotOpen,
    }

    /**
     * When true, a click in the Buy state starts no purchase, and styleBuyButton skips the accent
     * tint unless the product is bought or free and available. onViewCreated resets it to false.
     */
    private var mPreventPurchase: Boolean = false
    private lateinit var mBuyButton: BuyButton
    private lateinit var mStrikeoutPrice: TextView
    private lateinit var mUnavailable: TextView
    private lateinit var mSubscriptionLabel: TextView
    private lateinit var mSalePrice: TextView
    /**
     * Null when the fragment was built with the no-arg constructor; the price handler and updateUI
     * then do nothing.
     */
    private var mLibraryHelper: LibraryHelper? = null
    private var buyString: String? = null
    private var mProductDetail: ProductDetail? = null
    /**
     * Defaults to Buy, so a product that updateUI finds neither installed, free, owned nor covered
     * by a subscription keeps the Buy action.
     */
    private var buttonState: ButtonState = ButtonState.Buy
    /**
     * Handed to the view model when a document is opened; null with the no-arg constructor.
     */
    private var mParentFragment: OTFragment? = null
    /**
     * Read in onCreate from the KEY_SUBSCRIPTION_PREVIEW argument. When true, the button is never
     * tinted and the unavailable text becomes PREVIEW_STRING.
     */
    private var isSubscriptionPreview: Boolean = false
    private var mLaunchSource = "unknown"
    /**
     * Scoped to the host activity, so fragments in the same activity share this instance;
     * purchase, download, cancel and open requests all go through it.
     */
    private val viewModel: BuyButtonViewModel by activityViewModels()

    constructor() : super()

    constructor(libraryHelper: LibraryHelper, parentFragment: OTFragment) : super() {
        mLibraryHelper = libraryHelper
        mParentFragment = parentFragment
    }

    /**
     * Recomputes the price views and then the subscription label. Later checks override earlier
     * ones, so the last rule that applies sets the struck-out visibility.
     */
    @Subscribe
    fun onEvent(event: IapPriceUpdateEvent?) {
        val productDetail = mProductDetail ?: return
        val libraryHelper = mLibraryHelper
        if (libraryHelper != null) {
            val localPrice =
                AmazonAndGooglePlayPriceTracker.instance
                    .lookupCachedPrice(productDetail.productId)
            if (localPrice != null) {
                mSalePrice.text = localPrice
                mStrikeoutPrice.visibility = View.VISIBLE
            } else {
                mStrikeoutPrice.visibility = View.GONE
            }

            // Text equality hides a redundant strikeout, for example a list price of "$4.99"
            // beside a sale price of "$4.99".
            if (libraryHelper.isOwned(productDetail.productId) || libraryHelper.isDownloading(
                    productDetail.productId
                ) ||
                mStrikeoutPrice.text.toString().equals(
                    mSalePrice.text.toString(),
                    ignoreCase = true
                )
            ) {
                mStrikeoutPrice.visibility = View.GONE
            } else {
                mStrikeoutPrice.visibility = View.VISIBLE
            }

            // Owned or unavailable products show an empty sale price.
            if (libraryHelper.isOwned(productDetail.productId)) {
                mSalePrice.text = ""
            }
            if (!productDetail.isAvailable) {
                mSalePrice.text = ""
                mStrikeoutPrice.visibility = View.GONE
            }
            handleSubscriptionLabel()
            // This rule runs last, so having no cached local price or a non-USD currency always
            // hides the struck-out price.
            if (localPrice == null || !AmazonAndGooglePlayPriceTracker.instance
                    .isUSDCurrency
            ) {
                mStrikeoutPrice.visibility = View.GONE
            }
        }
    }

    /**
     * Only an event for this product switches the button to its cancel text. An event for one of
     * this product's bundle ids reruns the price handler while the bundle manager reports this
     * product downloading, and that rerun hides the strikeout if the helper reports it
     * downloading.
     */
    @Subscribe
    fun onEvent(event: FileDownloadStarted) {
        val productDetail = mProductDetail ?: return
        // The state and the button text change only when the event is for this product.
        if (event.productId == productDetail.productId) {
            buttonState = ButtonState.Downloading
            val xcancel = this.resources.getString(R.string.store_buy_button_xcancel)
            mBuyButton.setText(xcancel)
        }
        // inBundle dereferences mProductDetail, which the early return above has already shown to
        // be non-null.
        if (this.inBundle(event.productId)) {
            if (BundleDownloadManager.getInstance().isDownloading(mProductDetail)) {
                onEvent(IapPriceUpdateEvent(null))
            }
        }
    }

    /**
     * A failed file for this product moves the button back to Download so the user can retry.
     */
    @Subscribe
    fun onEvent(event: FileDownloadFailed) {
        val productDetail = mProductDetail ?: return
        if (event.productId == productDetail.productId) {
            buttonState = ButtonState.Download
            val download = this.resources.getString(R.string.store_buy_button_download)
            this.mBuyButton.setText(download)
        }
        if (this.inBundle(event.productId)) {
            if (BundleDownloadManager.getInstance().isDownloading(mProductDetail)) {
                onEvent(IapPriceUpdateEvent(null))
            }
        }
    }

    /**
     * Every finished event, whether or not it is for this product, records that product as
     * installed in the library helper.
     */
    @Subscribe
    fun onEvent(event: ProductDownloadFinished) {
        val productDetail = mProductDetail ?: return
        if (event.productId == productDetail.productId) {
            buttonState = ButtonState.Installed
            val open = this.resources.getString(R.string.store_buy_button_open)
            mBuyButton.setText(open)
        }
        mLibraryHelper!!.addInstalledProduct(event.productId)

        if (this.inBundle(event.productId)) {
            if (BundleDownloadManager.getInstance().isDownloading(mProductDetail)) {
                onEvent(IapPriceUpdateEvent(null))
            }
        }
    }

    /**
     * A cancel for this product resets to Download and then runs updateUI, which can replace that
     * state with Installed when the library already reports the product installed.
     */
    @Subscribe
    fun onEvent(event: ProductDownloadCancelled) {
        val productDetail = mProductDetail ?: return
        if (event.productId == productDetail.productId) {
            buttonState = ButtonState.Download
            val download = this.resources.getString(R.string.store_buy_button_download)
            this.mBuyButton.setText(download)
            updateUI()
        }
        if (this.inBundle(event.productId)) {
            if (BundleDownloadManager.getInstance().isDownloading(mProductDetail)) {
                onEvent(IapPriceUpdateEvent(null))
            }
        }
    }

    /**
     * Acts on buttonState. Nothing happens without an attached activity or a loaded product, or in
     * the InstalledDoNotOpen state.
     */
    fun buyButtonClicked() {
        val host = activity ?: return
        val productDetail = mProductDetail ?: return

        if (buttonState == ButtonState.Installed) {
            if (productDetail.productForm == ProductFormEnum.AUDIO) {
                // Audio opens in the player, with STORE_PRODUCT_PAGE passed as the source.
                AudioPlayerFragment.launchProduct(host, productDetail.productId, null, STORE_PRODUCT_PAGE)
            } else if (productDetail.productForm == ProductFormEnum.VIDEO) {
                val videoArgs = productDetail.productId
                // Video opens through the library's video route, with the product id and "store"
                // as its arguments.
                LibraryLauncher.launchLibrary(context, LibraryScreenRoutes.VideoScreen.withArgs(videoArgs, "store"))
            } else {
                viewModel.openDocument(host, mParentFragment, productDetail)
            }
        } else if (buttonState == ButtonState.Download) {
            // For a book set without an order id in the billing manager's map, which is keyed by
            // the product id as a string, the click does nothing. Otherwise the validation result
            // goes to onBooleanResult.
            if (ProductFormEnum.isBookSet(productDetail.productForm)) {
                // book sets are validated with their order id before downloading
                val orderId = GooglePlayBillingManager.getProductIdToOrderIdMap()
                    .get(productDetail.productId.toString()) as String?
                if (orderId != null) {
                    StoreManager.getInstance().requestProductValidation(
                        productDetail.productId,
                        orderId
                    ) { bundleWantsToContinue ->
                        onBooleanResult(productDetail, bundleWantsToContinue)
                    }
                }
            } else {
                // download products that are owned or covered by a subscription
                if ((mLibraryHelper != null && mLibraryHelper!!.isOwned(productDetail.productId)) || SubscriptionUtil.isSubscriptionValid(
                        productDetail.productId
                    )
                ) {
                    // Owned or subscription-covered products download through the view model. A
                    // free product only requests validation by id, and any other product does
                    // nothing.
                    viewModel.downloadProduct(productDetail)
                } else {
                    if (productDetail.isFree()) {
                        //the book is free
                        StoreManager.getInstance().requestProductValidationForId(
                            productDetail.productId
                        )
                    }
                }
            }
        } else if (buttonState == ButtonState.Downloading) {
            // While downloading, the button acts as cancel.
            viewModel.cancelDownload(productDetail)
        } else if (buttonState == ButtonState.Buy) {
            if (!mPreventPurchase) {
                viewModel.initiatePurchase(productDetail, mLaunchSource)
            }
        }
    }

    /**
     * With no library document for the product, the label stays hidden. Otherwise it starts hidden
     * and the check below can show it.
     */
    private fun handleSubscriptionLabel() {
        val productDetail = mProductDetail ?: return

        val drmItem = otLibrary.getInstance().getDocument(productDetail.productId)
        if (drmItem == null) {
            mSubscriptionLabel.visibility = View.GONE
            return
        }
        val state = DrmItemState(drmItem)
        val availability = state.availability

        mSubscriptionLabel.visibility = View.GONE
        // show the label when the item needs a license refresh and its availability is 2
        if (state.needsLicenseRefresh() && availability == 2) {
            mSubscriptionLabel.visibility = View.VISIBLE
        }
    }

    /**
     * Linear scan of the product's bundle ids that skips null entries. For example, bundleIds [12,
     * null, 40] with product 40 returns true. It needs mProductDetail to be set, which every
     * caller checks first.
     */
    private fun inBundle(product: Long): Boolean {
        for (bundleId in mProductDetail!!.bundleIds) {
            if (bundleId != null) {
                if (bundleId == product) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Without a context, the text is left unchanged.
     */
    private fun setUnavailableText() {
        val ctx = context ?: return
        mUnavailable.text = if (isSubscriptionPreview) PREVIEW_STRING else ctx.getString(R.string.store_pricing_not_available_in_app)
    }

    /**
     * Sets the button's visibility and tint. bought counts the product's own ownership flag or the
     * billing manager's record. None of the branches sets the button visible again, so once hidden
     * it stays hidden.
     */
    private fun styleBuyButton() {
        val productDetail = mProductDetail ?: return
        val bought = productDetail.ownsProduct() ||
                GooglePlayBillingManager.ownsProduct(
                    productDetail.productId.toString()
                )

        // Hide the buy button for this feature once it has been paid for
        if (productDetail.productForm === ProductFormEnum.FEATURE &&
            80692 == productDetail.productId.toInt()
            && PaidFeatureManager.getInstance().isFeaturePaid(productDetail.productId.toInt())
        ) {

            // Reached only for the FEATURE product with id 80692 that PaidFeatureManager reports
            // as paid.
            mBuyButton.visibility = View.GONE
            mUnavailable.visibility = View.GONE
            return
        }

        // Because && binds tighter than ||, this reads as (available and purchase allowed) or
        // bought or (available and free), and all of these require not being a subscription
        // preview. For example, an unavailable but bought product is still tinted.
        if ((productDetail.isAvailable && !mPreventPurchase || bought || productDetail.isAvailable && productDetail.isFree()) && !isSubscriptionPreview) {
            // tint the buy button with the theme's accent color
            val accentColor = TypedValue()
            val ctx = context
            if (ctx != null) {
                val theme = ctx.theme
                // Without a context, accentColor.data keeps its default of 0, and that value is
                // passed to setCustomColor.
                theme?.resolveAttribute(R.attr.otAccentColor, accentColor, true)
            }
            mBuyButton.setCustomColor(accentColor.data)
            mUnavailable.visibility = View.GONE
        } else if (!productDetail.isAvailable) {
            mUnavailable.visibility = View.VISIBLE
            mBuyButton.visibility = View.GONE
        } else if (mLibraryHelper != null &&
            !mLibraryHelper!!.isOwned(productDetail.productId) && !productDetail.ownsProduct()
        ) {
            mBuyButton.visibility = View.GONE
            mUnavailable.visibility = View.VISIBLE
        }
    }

    /**
     * Needs both the library helper and the product. It sets the prices, then the state and text,
     * then the strikeout, styling and unavailable text, in that order.
     */
    private fun updateUI() {
        val productDetail = mProductDetail
        val lib = mLibraryHelper
        if (lib != null && productDetail != null) {

            //Get our price and list price
            mSalePrice.text = if (productDetail.isAvailable) productDetail.ourPrice else ""
            mStrikeoutPrice.text = if (productDetail.isAvailable) productDetail.listPrice else ""
            // OR-ing the flag into the existing flags makes repeated calls harmless.
            mStrikeoutPrice.setPaintFlags(mStrikeoutPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)

            // A cached store price replaces ourPrice when one is present.
            val localPrice = AmazonAndGooglePlayPriceTracker.instance.lookupCachedPrice(productDetail.productId)
            if (localPrice != null) {
                mSalePrice.text = localPrice
            }
            val drmItem = otLibrary.getInstance().getDocument(productDetail.productId)

            val productForm = productDetail.productForm
            // A book set with pending upgrades is offered as Download even if it is already
            // installed.
            if (ProductFormEnum.isBookSet(productForm) && productDetail.upgradesAvailable > 0) {
                buttonState = ButtonState.Download
                val download = resources.getString(R.string.store_buy_button_download)
                mSalePrice.text = ""
                mBuyButton.setText(download)
            } else {
                // Installed counts as openable only while the document's subscription has not
                // expired. In that case any bundle download still being tracked is removed.
                if (lib.isInstalled(productDetail) && !SubscriptionUtil.isSubscriptionExpired(
                        drmItem
                    )
                ) {
                    buttonState = ButtonState.Installed
                    val open = resources.getString(R.string.store_buy_button_open)
                    mSalePrice.text = ""
                    mBuyButton.setText(open)

                    if (BundleDownloadManager.getInstance().isDownloading(productDetail)) {
                        BundleDownloadManager.getInstance().removeDownload(productDetail)
                    }

                    // An installed bundle shows the "Installed" text instead of "Open", and its
                    // state makes clicks do nothing.
                    if (productDetail.isBundle) {
                        val state = resources.getString(R.string.store_buy_button_Installed)
                        mSalePrice.text = ""
                        mBuyButton.setText(state)
                        buttonState = ButtonState.InstalledDoNotOpen
                    }
                } else if (productDetail.isFree() || productDetail.ownsProduct() ||
                    GooglePlayBillingManager.ownsProduct(
                        productDetail.productId.toString()
                    ) ||
                    (mLibraryHelper != null && mLibraryHelper!!.isOwned(productDetail.productId)) ||
                    SubscriptionUtil.isSubscriptionValid(drmItem)
                ) {
                    buttonState = ButtonState.Download
                    val download = resources.getString(R.string.store_buy_button_download)
                    mSalePrice.text = ""
                    mBuyButton.setText(download)
                }
            }

            // Read after any clearing above, so a cleared price has no "$" and hides the
            // strikeout. For example, sale "$3.99" and list "$5.99" on an unowned product in USD
            // keep it visible.
            val origPrice = mSalePrice.text.toString()

            if ((lib.isOwned(productDetail.productId) ||
                        lib.isDownloading(productDetail.productId)) ||
                    mStrikeoutPrice.text.toString().equals(
                        origPrice, ignoreCase = true
                    ) ||
                    !origPrice.contains("$")
            ) {
                mStrikeoutPrice.visibility = View.GONE
            } else {
                mStrikeoutPrice.visibility = View.VISIBLE
            }

            if (!AmazonAndGooglePlayPriceTracker.instance.isUSDCurrency) {
                mStrikeoutPrice.visibility = View.GONE
            }
            styleBuyButton()
            setUnavailableText()
        }
    }

    /**
     * Must run after onViewCreated because both calls touch the view fields. updateUI runs second,
     * so its sale text replaces the text set by the price handler.
     */
    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        this.onEvent(IapPriceUpdateEvent(null))
        this.updateUI()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so events can arrive before the views exist;
        // the handlers return early until loadFinished sets the product.
        EventBusStore.getDefault().register(this)

        val ctx = context
        buyString = ctx?.resources?.getString(R.string.library_item_buy) ?: ""
        // Argument keys must match those put into the Bundle handed to newInstance.
        isSubscriptionPreview = arguments?.getBoolean("KEY_SUBSCRIPTION_PREVIEW", false) ?: false
        mLaunchSource = arguments?.getString("launch_source", "unknown") ?: "unknown"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_buy_button, container, false)

        return v
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops further handler calls on a fragment being
        // torn down.
        EventBusStore.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binds the lateinit view fields that every handler and updateUI rely on.
        mBuyButton = view.findViewById(R.id.buy_button)
        mUnavailable = view.findViewById(R.id.unavailable)
        mSubscriptionLabel = view.findViewById(R.id.subscription_label)

        mSalePrice = view.findViewById(R.id.sale_price)
        mStrikeoutPrice = view.findViewById(R.id.strikeout_price)

        mBuyButton.setOnClickListener { buyButtonClicked() }
        mPreventPurchase = false
    }

    companion object {
        /** A validated book set is downloaded. */
        @JvmStatic
        fun onBooleanResult(productDetail: ProductDetail, bundleWantsToContinue: Any?) {
                        if (bundleWantsToContinue as Boolean) {
                            DownloadManager2.getInstance().downloadProduct(productDetail.productId, true)
                        }
        }

        private const val STORE_PRODUCT_PAGE = "store_product_page"

        /**
         * Sets the library helper and parent fragment through the two-argument constructor and
         * attaches args for onCreate to read.
         */
        fun newInstance(
            args: Bundle, libraryHelper: LibraryHelper,
            parentFragment: OTFragment
        ): BuyButtonFragment {
            val buyButtonFragment = BuyButtonFragment(libraryHelper, parentFragment)
            buyButtonFragment.arguments = args
            return buyButtonFragment
        }

        /**
         * Shown as the unavailable text when the fragment is a subscription preview.
         */
        private const val PREVIEW_STRING = "Available with subscription"
    }
}
