/*
 * Binds recommended-store rows for products, turning each element's install, download, ownership
 * and price status into one state of the price controls. onBindViewHolder checks these states in a
 * fixed order, and the first match wins. An installed item shows Open, an active download shows
 * Downloading, and an owned or free item shows Open or Download. Any other item shows either a
 * single price or a struck-through list price beside the current price. Clicks go back through the
 * inherited callback. The product-to-product flag picks the layouts in onCreateViewHolder and,
 * when set, hides the price buttons and shows the title instead.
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
import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.UIUtils
import core.otBook.library.otLibrary
import unnamed.DownloadManager2
import unnamed.StoreManager

class ProductRecommendedAdapter(
    callback: RecommendedAdapter.Callback,
    private val ownedProducts: Set<Long>? = null,
    private var mProductToProduct: Boolean = false
) : RecommendedAdapter(callback) {
    /**
     * Tied to the main looper so the delayed row refresh after an owned-item click runs on the UI
     * thread, while validation runs on a worker thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBindViewHolder(holder: RecommendedViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val productHolder = holder as ProductRecommendedViewHolder
        // Assumes every item in dataSet is an Element; any other type throws ClassCastException
        // here.
        val element = dataSet[position] as Element
        val listPrice = getListPrice(element)
        val price = getPrice(element.productId, listPrice)
        holder.itemView.setOnClickListener { mCallback.itemClicked(element) }
        val productViewHolder = holder as ProductRecommendedViewHolder
        // Starts from the other price view's paint flags and adds strike-through, so the list
        // price is crossed out whenever a later branch makes it visible.
        productViewHolder.priceTextStrikethrough.paintFlags = productViewHolder.priceTextNoStrikethrough.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        productViewHolder.priceTextStrikethrough.text = listPrice
        productViewHolder.priceTextNoStrikethrough.text = price
        productViewHolder.priceText.text = price
        productViewHolder.priceTextNoStrikethrough.setOnClickListener {
            mCallback.itemBuyClicked(element)
        }
        // These buy listeners stay in place for the downloading and price-only branches; only the
        // installed and owned branches replace the priceText listener.
        productViewHolder.priceText.setOnClickListener { mCallback.itemBuyClicked(element) }
        val typedValue = TypedValue()
        val theme = holder.itemView.context.theme
        val document = otLibrary.getInstance().getDocument(element.productId)
        // Falls back to -1 when the library has no document for this product, so the lookups by
        // titleId below then only match an id of -1.
        val titleId = document?.GetObjectId() ?: -1L
        // A row counts as installed if the inherited installed set holds either the product id or
        // the library document's object id.
        val isInstalledElement = installed.contains(element.productId) || installed.contains(titleId)
        // Installed outranks downloading, ownership and price, so an element that is both owned
        // and installed shows Open.
        if (isInstalledElement || LibraryHelper.instance().isInstalled(element)) {
            productViewHolder.priceTextNoStrikethrough.visibility = View.GONE
            productViewHolder.priceTextStrikethrough.visibility = View.GONE
            productViewHolder.priceText.visibility = View.VISIBLE
            productViewHolder.priceText.setText(R.string.open)
            productViewHolder.priceText.setOnClickListener {
                // Open the last book of a bundle, or the product itself
                val bookId = if (element.bundleIds != null && element.bundleIds.isNotEmpty()) {
                    element.bundleIds[element.bundleIds.size - 1]
                } else {
                    element.productId
                }
                mCallback.openBook(bookId)
            }
            // The one TypedValue is reused and each resolveAttribute overwrites it, so the
            // background resource must be applied before the text color is resolved.
            theme.resolveAttribute(R.attr.otStoreOpenButton, typedValue, true)
            productViewHolder.priceText.setBackgroundResource(typedValue.resourceId)
            theme.resolveAttribute(R.attr.otStyledBackground, typedValue, true)
            productViewHolder.priceText.setTextColor(typedValue.data)
        } else if (isDownloading(element.productId)) {
            productViewHolder.priceTextNoStrikethrough.visibility = View.GONE
            productViewHolder.priceTextStrikethrough.visibility = View.GONE
            productViewHolder.priceText.visibility = View.VISIBLE
            productViewHolder.priceText.setText(R.string.downloading)
            theme.resolveAttribute(R.attr.otStoreBuyButton, typedValue, true)
            productViewHolder.priceText.setBackgroundResource(typedValue.resourceId)
            theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true)
            productViewHolder.priceText.setTextColor(typedValue.data)
        } else if ((ownedProducts != null && (ownedProducts.contains(element.productId) || ownedProducts.contains(
                titleId
            ))) ||
            GooglePlayBillingManager.ownsProduct(element.productId.toString()) ||
            element.isFree ||
            element.ownsProduct()
        ) {
            productViewHolder.priceTextNoStrikethrough.visibility = View.GONE
            productViewHolder.priceTextStrikethrough.visibility = View.GONE
            productViewHolder.priceText.visibility = View.VISIBLE
            // Owned audio gets Open styling, while other owned items are offered Download; both
            // use the validation click handler below.
            if (element.isAudio) {
                productViewHolder.priceText.setText(R.string.open)
                theme.resolveAttribute(R.attr.otStoreOpenButton, typedValue, true)
                productViewHolder.priceText.setBackgroundResource(typedValue.resourceId)
                theme.resolveAttribute(R.attr.otStyledBackground, typedValue, true)
                productViewHolder.priceText.setTextColor(typedValue.data)
            } else {
                productViewHolder.priceText.setText(R.string.download)
                theme.resolveAttribute(R.attr.otStoreBuyButton, typedValue, true)
                productViewHolder.priceText.setBackgroundResource(typedValue.resourceId)
                theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true)
                productViewHolder.priceText.setTextColor(typedValue.data)
            }
            productViewHolder.priceText.setOnClickListener {
                val runnable: () -> Unit = {
                    if (ProductFormEnum.isBookSet(element.productForm)) {
                        val orderIdForProduct = GooglePlayBillingManager.getProductIdToOrderIdMap()[element.productId.toString()]
                        if (orderIdForProduct != null) {
                            // The download starts only when the validation callback reports true;
                            // a false result leaves everything unchanged.
                            StoreManager.getInstance().requestProductValidation(element.productId, orderIdForProduct) { success ->
                                if (success as Boolean) {
                                    DownloadManager2.getInstance().downloadProduct(element.productId, true)
                                }
                            }
                        }
                    } else {
                        StoreManager.getInstance().requestProductValidationForId(element.productId)
                    }
                }
                // Runs validation on a new thread so the click handler returns at once.
                Thread(runnable).start()
                // Refresh the item shortly after the validation has started
                mainHandler.postDelayed({ notifyItemChanged(position) }, 500L)
            }
        } else if (!StoreUtils.showStrikeoutPrice(element.listPrice, price)) {
            productViewHolder.priceTextNoStrikethrough.visibility = View.GONE
            productViewHolder.priceTextStrikethrough.visibility = View.GONE
            productViewHolder.priceText.visibility = View.VISIBLE
        } else {
            productViewHolder.priceTextNoStrikethrough.visibility = View.VISIBLE
            productViewHolder.priceTextStrikethrough.visibility = View.VISIBLE
            productViewHolder.priceText.visibility = View.GONE
            theme.resolveAttribute(R.attr.otStoreBuyButton, typedValue, true)
            productViewHolder.priceText.setBackgroundResource(typedValue.resourceId)
            theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true)
            productViewHolder.priceText.setTextColor(typedValue.data)
        }
        // Product-to-product rows hide the price buttons with INVISIBLE, which keeps their layout
        // space, and show the product name when the holder has a title view.
        if (mProductToProduct) {
            productViewHolder.priceButtonsContainer.visibility = View.INVISIBLE
            if (productHolder.title != null) {
                productHolder.title!!.visibility = View.VISIBLE
            }
            if (productHolder.title != null) {
                productHolder.title!!.text = element.productName
            }
        }
    }

    /**
     * Reads the download manager's numeric state for the product; only the listed codes count, and
     * any other value returns false.
     */
    private fun isDownloading(productId: Long): Boolean {
        // Download states in which the product is still being fetched or processed
        return when (DownloadManager2.getInstance().getDownloadState(productId)) {
            2, 3, 4, 5, 6, 7, 10, 11, 12 -> true
            else -> false
        }
    }

    /**
     * Picks one of four layouts: the product-to-product flag is checked first, then phone versus
     * tablet, so a tablet in that mode gets the tablet product-to-product layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductRecommendedViewHolder {
        val context = parent.context
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val layoutId = if (mProductToProduct) {
            if (UIUtils.isPhone()) {
                R.layout.recommended_grid_item_phone_product_to_product
            } else {
                R.layout.recommended_grid_item_tablet_product_to_product
            }
        } else if (UIUtils.isPhone()) {
            R.layout.recommended_grid_item_phone
        } else {
            R.layout.recommended_grid_item_tablet
        }
        val view = inflater.inflate(layoutId, parent, false)
        return ProductRecommendedViewHolder(view)
    }
}
