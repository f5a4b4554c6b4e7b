/*
 * Binds store recommendation rows. Each bind sets the subtitle and buttons, chooses the buy
 * button's label and action from install and ownership state, and shows a blurred cover. Covers
 * are fetched and blurred in a background coroutine, then cached by product id on the main thread,
 * and the row is rebound so the cached bitmap is shown. The buy button of an owned product that is
 * not installed calls onRecommendedClick, which validates the purchase on a new thread and, for
 * book sets, starts a download once validation succeeds.
 */
package quabevio.melvovio.store.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.iap.GooglePlayBillingManager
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

/**
 * Adapter for Recommended PRODUCTS in the Store
 */
class StoreRecommendedAdapter(callback: RecommendedAdapter.Callback) : RecommendedAdapter(callback) {
    /**
     * Blurred covers keyed by productId. A missing key means no blur is stored yet, so each bind
     * of that product starts another fetch. A failed fetch stores nothing, so the next bind tries
     * again.
     */
    private val productToBlur = LongSparseArray<Bitmap?>()
    override fun onBindViewHolder(holder: RecommendedViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // This cast holds because onCreateViewHolder always creates a StoreRecommendedViewHolder.
        val viewHolder: StoreRecommendedViewHolder = holder as StoreRecommendedViewHolder
        val element = dataSet[position] as Element
        viewHolder.subTitle.text = (element.subtitle)
        viewHolder.buyButton.setOnClickListener {
            mCallback.itemBuyClicked(element)
        }
        viewHolder.infoButton.setOnClickListener {
            mCallback.itemClicked(element)
        }
        handlePriceButton(viewHolder, element)
        // When no blur is cached, this starts a load that later calls notifyItemChanged(position),
        // which rebinds this row and reaches the cached branch of handleBlur.
        handleBlur(viewHolder, position, element)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreRecommendedViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.store_recommended_item, parent, false)
        return StoreRecommendedViewHolder(v)
    }

    private fun applyBlurredImage(context: Context, position: Int, element: Element) {
        // The network request and the blur run on the IO dispatcher. requestCoverImage is
        // synchronous, so it must not run on the main thread.
        GlobalScope.launch(Dispatchers.IO) { // launches coroutine in IO Dispatcher
            val imageLink: String = element.getImgLink()
            val coverImage: Bitmap? = requestCoverImage(imageLink)
            // If the image cannot be fetched or decoded, nothing is cached and the row keeps the
            // default cover.
            if (coverImage != null) {
                val blurredImage = BlurUtils.getBlurredBitmap5x(context, coverImage)
                // The cache write and adapter notifications run on the main thread, where the
                // cache is read. Rebinding the row makes handleBlur find the cached bitmap.
                launch(Dispatchers.Main) {
                    productToBlur.put(element.productId, blurredImage)
                    notifyItemChanged(position)
                }
            }
        }
    }

    /** Sets the book cover image. Updated asynchronously & caches blurred image  */
    private fun handleBlur(viewHolder: StoreRecommendedViewHolder, position: Int, element: Element) {
        val existingBlur: Bitmap? = productToBlur[element.productId]
        // LongSparseArray returns null for an absent key. The generic cover is shown until the
        // blurred one arrives.
        if (existingBlur == null) {
            //default image
            viewHolder.blurredView.setImageResource(R.drawable.generic_missing_book_cover)
            val context: Context = viewHolder.itemView.getContext()
            applyBlurredImage(context, position, element)
        } else {
            viewHolder.blurredView.setImageBitmap(existingBlur)
        }
    }

    /**
     * Picks the button's label and action in priority order. An installed product opens the book.
     * An owned product shows Open for audio or Download otherwise and goes through
     * onRecommendedClick. Any other product shows its current price.
     */
    private fun handlePriceButton(viewHolder: StoreRecommendedViewHolder, element: Element) {
        // The default listener is reset first because the price branch sets none of its own.
        // Without it, a recycled holder would keep an earlier product's open or download action.
        viewHolder.buyButton.setOnClickListener {
            mCallback.itemBuyClicked(element)
        }
        if (installed.contains(element.productId)) {
            //set Button Text & click Override
            viewHolder.buyButton.setText(R.string.open)
            viewHolder.buyButton.setOnClickListener {
                mCallback.openBook(element.productId)
            }
        } else if (GooglePlayBillingManager.ownsProduct(element.productId.toString())) {
            if (element.isAudio) {
                viewHolder.buyButton.setText(R.string.open)
            } else {
                viewHolder.buyButton.setText(R.string.download)
            }
            viewHolder.buyButton.setOnClickListener { v -> onRecommendedClick(element, v) }
        } else {
            val strikeoutPrice: String = getListPrice(element)
            val currentPrice: String? = getPrice(element.productId, strikeoutPrice)
            // The list price appears only when StoreUtils allows it and the tracker reports USD.
            if (StoreUtils.showStrikeoutPrice(element.listPrice, currentPrice)
                && AmazonAndGooglePlayPriceTracker.instance.isUSDCurrency
            ) {
                //Display strike out price.
                val listPriceText: String = viewHolder.itemView.getContext()
                    .getString(R.string.subscription_list_price)
                val fullText: String = listPriceText + " " + strikeoutPrice
                viewHolder.listPrice.setText(fullText)
            } else {
                // Clearing the text stops a recycled row from showing the previous product's list
                // price.
                viewHolder.listPrice.setText("")
            }

            //handling Price Button Text
            viewHolder.buyButton.setText(currentPrice)
        }
    }

    /**
     * Blocks until the response body is read. A null body gives null, and
     * BitmapFactory.decodeByteArray also returns null for bytes it cannot decode.
     */
    private fun requestCoverImage(imgLink: String): Bitmap? {
        val request = MelvoVioAuthHeaders(imgLink, 0)
        val response = ApiClient().sendSync(request, CancelToken.INSTANCE).readBody()
        val responseBody: ByteArray? = (response as ByteStore2?)?.bytes
        return if (responseBody != null) BitmapFactory.decodeByteArray(
            responseBody,
            0,
            responseBody.size
        ) else null
    }

    companion object {
        /** The buy button of an owned product: open it, or validate and download it. */
        @JvmStatic
        fun onRecommendedClick(element: Element, v: View) {
                val productId: String = element.productId.toString()
                val productForm: ProductFormEnum? = element.productForm
                // A product with no productForm gets no action.
                if (productForm != null) {
                    // Book sets need the order id recorded by the billing manager. If there is no
                    // entry for this product id, nothing happens.
                    if (ProductFormEnum.isBookSet(productForm)) {
                        val orderId: String? =
                            GooglePlayBillingManager.getProductIdToOrderIdMap()[productId]
                        if (orderId != null) {
                            // Validation runs on a new thread. The download starts only if the
                            // callback reports true.
                            Thread({
                                StoreManager.getInstance()
                                    .requestProductValidation(
                                        element.productId,
                                        orderId
                                    ) { validated ->
                                        if (validated as Boolean) {
                                            DownloadManager2.getInstance().downloadProduct(element.productId, true)
                                        }
                                    }
                            }).start()
                        }
                    } else {
                        // Other product forms are only validated here. No download is started from
                        // this click.
                        Thread({ StoreManager.getInstance().requestProductValidationForId(element.productId) }).start()
                    }
                }
        }
    }
}
