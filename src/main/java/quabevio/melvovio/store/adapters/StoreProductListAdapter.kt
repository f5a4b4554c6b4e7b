/*
 * Binds store product rows. Each bind sets the subtitle and the info and buy listeners, then picks
 * the buy button's label and action from install state, ownership and price, and shows a blurred
 * cover. Covers are fetched and blurred on an IO coroutine, then cached by product id on the main
 * thread, and the row is refreshed so its next bind reads the cache. A download tap on an owned
 * product starts validation on a background thread, and for book sets a successful validation
 * starts the download.
 */
package quabevio.melvovio.store.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources

import quabevio.melvovio.R
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.BlurUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ApiClient
import unnamed.MelvoVioAuthHeaders
import unnamed.ByteStore2
import unnamed.CancelToken
import unnamed.DownloadManager2
import unnamed.StoreManager

open class StoreProductListAdapter : ProductListAdapter {
    /**
     * Blurred covers keyed by product id, written only on Main and never removed here; a product
     * bound again before its first fetch finishes starts a second fetch.
     */
    private val productToBlur =
        LongSparseArray<Bitmap>()

    constructor(callback: ProductListAdapter.Callback) : super(callback)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreProductViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.store_wishlist_item, parent, false)
        return StoreProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds because onCreateViewHolder only creates StoreProductViewHolder instances.
        val storeProductViewHolder = holder as StoreProductViewHolder
        val product = dataSet[position] as Product
        storeProductViewHolder.subTitle.setText(product.subtitle)
        storeProductViewHolder.buyButton.setOnClickListener { mCallback.itemBuyClicked(product) }
        storeProductViewHolder.infoButton.setOnClickListener { mCallback.itemClicked(product) }
        // handlePriceButton sets the buy listener again on every bind, so a recycled holder never
        // keeps an Open or Download action from an earlier product.
        handlePriceButton(storeProductViewHolder, product)
        handleBlur(storeProductViewHolder, position, product)
    }

    private fun handleBlur(
        vh: StoreProductViewHolder,
        position: Int,
        item: Product
    ) {
        val blurred = productToBlur[item.productId]
        if (blurred == null) {
            // The placeholder is set before the fetch so a recycled view does not keep showing
            // another product's blurred cover.
            vh.blurredView.setImageResource(R.drawable.generic_missing_book_cover)
            applyBlurredImage(vh.itemView.context, position, item)
        } else {
            vh.blurredView.setImageBitmap(blurred)
        }
    }

    private fun applyBlurredImage(context: Context, position: Int, item: Product) {
        // Network fetch and blur run off the main thread; the cache write and notify call go back
        // to Main, since the cache is read there and adapter changes must happen there.
        GlobalScope.launch(Dispatchers.IO) {
            // A null URL or an undecodable response leaves the placeholder, and the next bind of
            // that row launches a new fetch.
            val bitmap = item.coverImageUrl
                ?.let { requestCoverImage(it) }

            if (bitmap != null) {
                val blurred = BlurUtils.getBlurredBitmap5x(context, bitmap)
                // The cache is keyed by product id, so a later bind of the same product reuses the
                // bitmap without another request.
                // The position captured at launch is the one refreshed; if the list changed
                // meanwhile, a different row may be rebound.
                launch(Dispatchers.Main) {
                    productToBlur.put(item.productId, blurred)
                    notifyItemChanged(position)
                }
            }
        }
    }

    private fun handlePriceButton(
        vh: StoreProductViewHolder,
        item: Product
    ) {
        vh.buyButton.setOnClickListener { mCallback.itemBuyClicked(item) }
        val productId = item.productId
        // Installed takes priority over owned, and owned over price: an installed product shows
        // Open and opens the book even if billing also reports it as owned.
        if (installed.contains(productId)) {
            vh.buyButton.setText(R.string.open)
            vh.buyButton.setOnClickListener {
                mCallback.openBook(
                    productId
                )
            }
            return
        }

        // The billing manager is queried with the product id as a string.
        if (GooglePlayBillingManager.ownsProduct(productId.toString())) {
            // Only the label differs here; audio and non-audio products both go through
            // onDownloadClicked.
            if (item.isAudio()) {
                vh.buyButton.setText(R.string.open)
            } else {
                vh.buyButton.setText(R.string.download)
            }
            vh.buyButton.setOnClickListener { onDownloadClicked(item, it) }
            return
        }

        val listPrice = item.listPrice
        // The returned string is the label shown on the buy button at the end of this method.
        val price = getPrice(productId, listPrice!!)

        // Both branches write the price views because holders are recycled; without the else
        // branch a full-price row could show a struck-out price and a sale label left over from an
        // earlier product.
        if (StoreUtils.showStrikeoutPrice(item.listPrice, price)
            && AmazonAndGooglePlayPriceTracker.instance.isUSDCurrency
        ) {
            vh.listPrice.text = listPrice
            vh.listPrice.setForeground(
                AppCompatResources.getDrawable(
                    vh.listPrice.context,
                    R.drawable.red_strikethrough
                )
            )
            vh.saleLabel.visibility = View.VISIBLE
        } else {
            vh.listPrice.text = ""
            vh.saleLabel.visibility = View.INVISIBLE
        }

        vh.buyButton.text = price
    }

    private fun requestCoverImage(url: String): Bitmap? {
        var request = MelvoVioAuthHeaders(url, 0)
        // sendSync blocks until the response arrives, so this method must run off the main thread,
        // as it does from the IO coroutine in applyBlurredImage.
        var response = ApiClient().sendSync(request, CancelToken.INSTANCE).readBody()
        if(response != null) {
            val imageByteStore: ByteStore2 = response as ByteStore2
            val imageBytes = imageByteStore.bytes
            if (imageBytes != null) {
                // decodeByteArray returns null when the bytes are not a decodable image, which
                // applyBlurredImage treats the same as having no cover.
                return BitmapFactory.decodeByteArray(
                    imageBytes,
                    0,
                    imageBytes.size
                )
            }
        }
        return null
    }

    companion object {
    @JvmStatic
    fun onDownloadClicked(element: Product, v: View) {
        // A product with no form is ignored and no validation is requested.
        val form = element.productForm ?: return

        // Book sets need the Google order id for this product; if the map has no entry, the method
        // returns without requesting validation.
        if (ProductFormEnum.isBookSet(form)) {
            val productId: String =
                element.productId.toString()
            val googleOrderId: String =
                GooglePlayBillingManager.getProductIdToOrderIdMap()[productId] ?: return
            // Validation runs on a new thread, and its callback result is cast to Boolean and
            // passed to onPurchaseResult.
            Thread({
                       StoreManager.getInstance().requestProductValidation(
                        element.productId, googleOrderId
                        ) { success -> onPurchaseResult(element, success as Boolean) }
            }).start()
            return
        }
        // Other forms are validated by product id only, and no download is started from here.
        Thread { StoreManager.getInstance().requestProductValidationForId(element.productId) }.start()
    }

        private fun onPurchaseResult(product: Product, success: Boolean) {
            if (success) {
                DownloadManager2
                    .getInstance().downloadProduct(product.productId, true)
            }
        }
    }
}
