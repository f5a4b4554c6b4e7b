/*
 * Binds one featured store card per product and picks which price or action button it shows from
 * install, download, ownership and availability state. onBindViewHolder lets the base adapter bind
 * first, then fills the price views and click handlers. It then overrides them through branches
 * checked in order: installed, downloading, owned or free, and otherwise purchasable. Taps are
 * routed through the static handlers in the companion object to the adapter's callback. When
 * mProductToProduct is set, onCreateViewHolder inflates the product-to-product layouts and binding
 * hides the price area in favour of the title.
 */
package quabevio.melvovio.store.adapters

import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import quabevio.melvovio.R
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.UIUtils

import core.otBook.library.otLibrary

import unnamed.DownloadManager2
import unnamed.StoreManager

class ProductFeaturedAdapter(
    callback: FeaturedProductAdapter.Callback,
    /** Ids of the products owned by the user, used to decide whether the download button is shown. */
    private val ownedProducts: Set<Long>? = null,
    private var mProductToProduct: Boolean = false
) : FeaturedProductAdapter(callback) {

    /**
     * Handler on the main looper that posts the delayed item refresh after the owned-product click
     * has started its background validation thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBindViewHolder(holder: FeaturedProductViewHolder, position: Int) {
        // The base binding runs first so that the state-specific settings below take precedence
        // over anything it set on the same views.
        super.onBindViewHolder(holder, position)

        (holder as ProductFeaturedViewHolder)
        val product = this.getDataSet()[position]
        val listPrice = this.getListPrice(product)
        val price = this.getPrice(product.productId, listPrice)
        holder.itemView.setOnClickListener { v -> handleItemClick(this, product, v) }
        (holder as ProductFeaturedViewHolder).apply {
            // The strikethrough view takes the plain view's paint flags plus the strike-through
            // flag, so the two share their other flags and differ only in the line through the
            // text.
            priceTextStrikethrough.paintFlags = priceTextNoStrikethrough.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            priceTextStrikethrough.text = listPrice
            priceTextNoStrikethrough.text = price
            priceText.text = price
            // The container is made visible on every bind because the unavailable and
            // product-to-product cases set it INVISIBLE and views are recycled.
            priceButtonsContainer.visibility = View.VISIBLE
            this.priceTextNoStrikethrough.setOnClickListener { v -> handleBuyClick(this@ProductFeaturedAdapter, product, v) }
            // These are the listeners for the purchasable case; the installed and owned branches
            // below replace the priceText listener, while the downloading branch keeps this one.
            this.priceText.setOnClickListener { v -> handleBuyButtonClick(this@ProductFeaturedAdapter, product, v) }
        }
        val usersTheme = holder.itemView.context.theme
        val themeValue = TypedValue()
        // This is the library document's object id, or -1 when the library has no document for the
        // product id, so the installed and owned lookups can match either id form.
        val docId = otLibrary.getInstance().getDocument(product.productId)?.GetObjectId() ?: -1L
        // Installed wins over every other state: either id is in the installed set, or the library
        // helper reports the product as installed.
        if (this.getInstalled().contains(product.productId) || this.getInstalled().contains(docId) || LibraryHelper.instance()
                .isInstalled(product)
        ) {
            holder.priceTextNoStrikethrough.visibility = View.GONE
            holder.priceTextStrikethrough.visibility = View.GONE
            holder.priceText.visibility = View.VISIBLE
            holder.priceText.setText(quabevio.melvovio.R.string.open)
            holder.priceText.setOnClickListener { v -> handleOpenClick(this, product, v) }
            // resolveAttribute overwrites themeValue on each call, so the background resource id
            // has to be read before the second lookup fills data for the text colour.
            usersTheme.resolveAttribute(R.attr.otStoreOpenButton, themeValue, true)
            holder.priceText.setBackgroundResource(themeValue.resourceId)
            usersTheme.resolveAttribute(R.attr.otStyledBackground, themeValue, true)
            holder.priceText.setTextColor(themeValue.data)
        } else if (isDownloading(product.productId)) {
            // This branch is reached only when the product is not installed; it shows a label-only
            // downloading button styled like the buy button.
            holder.priceTextNoStrikethrough.visibility = View.GONE
            holder.priceTextStrikethrough.visibility = View.GONE
            holder.priceText.visibility = View.VISIBLE
            holder.priceText.setText(quabevio.melvovio.R.string.downloading)
            usersTheme.resolveAttribute(R.attr.otStoreBuyButton, themeValue, true)
            holder.priceText.setBackgroundResource(themeValue.resourceId)
            usersTheme.resolveAttribute(R.attr.otBlackOrWhiteBackground, themeValue, true)
            holder.priceText.setTextColor(themeValue.data)
        } else if (this.ownedProducts != null && ownedProducts.contains(product.productId) || ownedProducts != null && ownedProducts.contains(
                docId
            ) || GooglePlayBillingManager.ownsProduct(product.productId.toString()) || product.isFree() || product.ownsProduct()
        ) {
            // Owned means the product id or document id is in ownedProducts, the billing manager
            // knows the purchase, the product is free, or it reports ownership itself. Because &&
            // binds tighter than ||, each ownedProducts test is null-guarded on its own.
            holder.priceTextNoStrikethrough.visibility = View.GONE
            holder.priceTextStrikethrough.visibility = View.GONE
            holder.priceText.visibility = View.VISIBLE

            // Audio skips the Download label and shows Open with the open-button styling; both
            // cases get the same validation click handler below.
            if (!product.isAudio()) {
                // An owned ebook shows the "Download" button
                holder.priceText.setText(R.string.download)
                usersTheme.resolveAttribute(R.attr.otStoreBuyButton, themeValue, true)
                holder.priceText.setBackgroundResource(themeValue.resourceId)
                usersTheme.resolveAttribute(R.attr.otBlackOrWhiteBackground, themeValue, true)
                holder.priceText.setTextColor(themeValue.data)
            } else {
                holder.priceText.setText(R.string.open)
                usersTheme.resolveAttribute(R.attr.otStoreOpenButton, themeValue, true)
                holder.priceText.setBackgroundResource(themeValue.resourceId)
                usersTheme.resolveAttribute(R.attr.otStyledBackground, themeValue, true)
                holder.priceText.setTextColor(themeValue.data)
            }
            // Validate the product on a background thread, then refresh the item shortly after
            holder.priceText.setOnClickListener {
                // Book sets are validated against a restored order id and downloaded only on
                // success; every other form is validated by product id alone.
                val runnable: () -> Unit = {
                    var productForm: ProductFormEnum? = product.productForm
                    if (productForm == null) {
                        // A null form becomes UNKNOWN so that isBookSet always receives a non-null
                        // value.
                        productForm = ProductFormEnum.UNKNOWN
                    }
                    if (ProductFormEnum.isBookSet(productForm)) {
                        // The order id comes from the billing manager's map, keyed by the product
                        // id as a string; with no entry, nothing is requested for a book set.
                        val restoredOrderId = GooglePlayBillingManager.getProductIdToOrderIdMap()[product.productId.toString()]
                        restoredOrderId?.let {
                            StoreManager.getInstance().requestProductValidation(product.productId, it) { requestSuccess ->
                                if (requestSuccess as Boolean) {
                                    // The download starts only when the validation callback
                                    // reports true.
                                    DownloadManager2.getInstance().downloadProduct(product.productId, true)
                                }
                            }
                        }
                    }
                    else
                    {
                        StoreManager.getInstance()
                            .requestProductValidationForId(product.productId)
                    }
                }
                Thread(runnable).start()
                // After 500 ms the item at the bound position is rebound, which re-runs these
                // branches so the button can change once state has moved on; the refresh does not
                // wait for the validation thread to finish.
                mainHandler.postDelayed(
                    { notifyItemChanged(position) },
                    500
                )
            }
        } else {
            // otherwise show buy button so the product can be purchased
            if (StoreUtils.showStrikeoutPrice(product.getListPrice(), price)) {
                // When StoreUtils.showStrikeoutPrice accepts the list price and current price
                // pair, the struck list price and the plain current price appear side by side and
                // the single button is hidden.
                holder.priceTextNoStrikethrough.visibility = View.VISIBLE
                holder.priceTextStrikethrough.visibility = View.VISIBLE
                holder.priceText.visibility = View.GONE
                usersTheme.resolveAttribute(R.attr.otStoreBuyButton, themeValue, true)
                holder.priceText.setBackgroundResource(themeValue.resourceId)
                usersTheme.resolveAttribute(R.attr.otBlackOrWhiteBackground, themeValue, true)
                holder.priceText.setTextColor(themeValue.data)
            } else {
                // Otherwise only the single priceText button is shown, carrying the current price
                // set in the apply block.
                holder.priceTextNoStrikethrough.visibility = View.GONE
                holder.priceTextStrikethrough.visibility = View.GONE
                holder.priceText.visibility = View.VISIBLE
                usersTheme.resolveAttribute(R.attr.otStoreBuyButton, themeValue, true)
                holder.priceText.setBackgroundResource(themeValue.resourceId)
                usersTheme.resolveAttribute(R.attr.otBlackOrWhiteBackground, themeValue, true)
                holder.priceText.setTextColor(themeValue.data)
            }

            // Hide the buy button if book is not available.
            if (!product.getIsAvailable()) {
                // INVISIBLE keeps the card's layout space; hiding the container also hides the
                // plain price view, which is not changed here.
                holder.priceText.visibility = View.INVISIBLE
                holder.priceTextStrikethrough.visibility = View.INVISIBLE
                (holder as ProductFeaturedViewHolder).priceButtonsContainer.visibility = View.INVISIBLE
            }
        }

        // This runs after all branches, so in product-to-product mode it overrides whatever they
        // made visible and shows the title instead.
        if (mProductToProduct) {
            val buttonHolder = holder as ProductFeaturedViewHolder
            buttonHolder.priceButtonsContainer.visibility = View.INVISIBLE
            if (holder.title != null) {
                holder.title?.visibility = View.VISIBLE
            }
            holder.title?.let{
                it.text = product.title
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductFeaturedViewHolder {
        val id: Int
        // The layout depends on the product-to-product mode and on UIUtils.isPhone, giving four
        // choices, all bound by the same holder type, so each layout must define the price view
        // ids.
        id = if (mProductToProduct) {
            if (UIUtils.isPhone()) R.layout.recommended_grid_item_phone_product_to_product else R.layout.recommended_grid_item_tablet_product_to_product
        } else {
            if (UIUtils.isPhone()) R.layout.recommended_grid_item_phone else R.layout.recommended_grid_item_tablet
        }
        val v = LayoutInflater.from(parent.context).inflate(id, parent, false)
        return ProductFeaturedViewHolder(v)
    }

    /**
     * Only the listed states count as downloading; any other value, such as 8 or 9, returns false
     * and lets binding fall through to the owned and buy checks.
     */
    private fun isDownloading(productId: Long): Boolean {
        val dManager = DownloadManager2.getInstance()
        // download states in which the product is still being fetched
        return when (dManager.getDownloadState(productId)){
            2, 3, 4, 5, 6, 7, 10, 11, 12 -> true
            else -> false
        }
    }

    companion object {
        /** A tap on the product opens its page. */
        @JvmStatic
        fun handleItemClick(adapter: ProductFeaturedAdapter, product: Product, v: View) {
            adapter.mCallback.itemClicked(product)
        }

        /** A tap on the sale price buys the product. */
        @JvmStatic
        fun handleBuyClick(adapter: ProductFeaturedAdapter, product: Product, v: View) {
                adapter.mCallback.itemBuyClicked(product)
        }

        /** A tap on the price button buys the product. */
        @JvmStatic
        fun handleBuyButtonClick(adapter: ProductFeaturedAdapter, product: Product, v: View) {
                adapter.mCallback.itemBuyClicked(product)
        }

        /** An installed product opens; one in bundles opens by its last bundle id. */
        @JvmStatic
        fun handleOpenClick(adapter: ProductFeaturedAdapter, product: Product, v: View) {
                // Products in bundles are opened by their last bundle id
                val openId = if (product.bundleIds != null && product.bundleIds.isNotEmpty()) {
                    // For example, bundleIds [10, 42] opens 42, while a null or empty list opens
                    // the product id itself.
                    product.bundleIds[product.bundleIds.size - 1]
                } else {
                    // if no bundle id, open as product
                    product.productId
                }

                adapter.mCallback.openBook(openId)
        }
    }
}
