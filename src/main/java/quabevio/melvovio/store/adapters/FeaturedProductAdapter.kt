/*
 * Shows store products as cover tiles in a RecyclerView and keeps the set of product ids already
 * downloaded into the local library. swapList replaces the products, asks the price tracker to
 * look up their prices, and redraws. onBindViewHolder then picks the audio/video or ebook cover
 * layout for each product form and loads the cover with Coil. getPrice reads back the tracker's
 * cached price and falls back to the list price, while subclasses supply onCreateViewHolder and
 * can use mCallback for taps.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductFormEnum
import coil.request.ImageRequest
import com.google.common.collect.Lists
import core.otBook.library.otLibrary
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock

@StabilityInferred(parameters = 0)
abstract class FeaturedProductAdapter(callback: Callback) :
    RecyclerView.Adapter<FeaturedProductViewHolder>() {
    /**
     * Receiver for item taps, buy taps and open-book requests; assigned once in init and never
     * reassigned.
     */
    val mCallback: Callback
    private var mDataSet: List<Product> = ArrayList()
    /**
     * Ids of downloaded products; refreshInstalled rebuilds it from scratch, and setInstalled
     * replaces it whole.
     */
    private var mInstalled: MutableSet<Long> = HashSet()
    /**
     * Object that refreshInstalled synchronizes on, so refreshes from different threads rebuild
     * the set one at a time.
     */
    private val mLock = ReentrantLock()

    interface Callback {
        fun itemClicked(element: Product)
        fun itemBuyClicked(element: Product)
        fun openBook(productId: Long)
    }

    /**
     * Runs after the property initializers above, so mLock and mInstalled already exist when
     * refreshInstalled runs; moving this block above them would leave the lock null.
     */
    init {
        mCallback = callback

        //scan for installed items
        refreshInstalled()
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    fun getDataSet(): List<Product> {
        return mDataSet
    }

    fun setDataSet(dataSet: List<Product>) {
        mDataSet = dataSet
    }

    fun getInstalled(): MutableSet<Long> {
        return mInstalled
    }

    fun setInstalled(installed: MutableSet<Long>) {
        mInstalled = installed
    }

    /**
     * Reads the downloaded ids from the library singleton and builds a fresh set sized to their
     * count, casting each id to Long; for example, ids 12 and 40 give the set {12, 40}. Any
     * earlier set, including one passed to setInstalled, is dropped.
     */
    fun refreshInstalled() {
        synchronized(mLock) {
            val productIds = otLibrary.getInstance().downloadedProductIds
            mInstalled = HashSet(productIds.length)
            for (id in productIds) mInstalled.add(id as Long)
        }
    }

    /**
     * Replaces the list outright without diffing, then redraws every row.
     */
    fun swapList(items: List<Product>) {
        mDataSet = items

        //prime the price tracker cache
        val productIds = Lists.newArrayList<Long>()
        for (element in items) productIds.add(element.productId)
        // Skips the tracker call for an empty list, so swapping in no items only clears the
        // display.
        if (productIds.size != 0) {
            AmazonAndGooglePlayPriceTracker.instance
                .lookupPricesForProductIds(productIds)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FeaturedProductViewHolder, position: Int) {
        val prod = mDataSet[position]
        val title = holder.title
        title?.setText(prod.title)
        val productForm = prod.productForm
        // AUDIO and VIDEO share the audio cover, and VIDEO also hides the audio icon; every other
        // form, including a null form, uses the ebook cover.
        val image = when (productForm) {
            ProductFormEnum.AUDIO, ProductFormEnum.VIDEO -> {
                holder.audioCoverImageContainer.visibility = View.VISIBLE
                holder.ebookCoverImageContainer.visibility = View.GONE

                //hide or reveal the icon for the audio
                if (productForm === ProductFormEnum.VIDEO) {
                    holder.audioIconFrame.visibility = View.GONE
                } else {
                    holder.audioIconFrame.visibility = View.VISIBLE
                }
                holder.audioCoverImage
            }

            else -> {
                holder.ebookCoverImageContainer.visibility = View.VISIBLE
                holder.audioCoverImageContainer.visibility = View.GONE

                //set visibility on the spine.  It shouldn't show if it's a set
                if (productForm != null && ProductFormEnum.isBookSet(productForm)) {
                    holder.spineOverlay.visibility = View.INVISIBLE
                    holder.ebookCoverImageContainer.elevation = 0f
                } else {
                    holder.spineOverlay.visibility = View.VISIBLE
                }
                holder.ebookCoverImage
            }
        }
        image.visibility = View.VISIBLE
        image.setScaleType(ImageView.ScaleType.FIT_XY)

        val url = prod.coverImageUrl
        // Coil loads the cover asynchronously into the chosen view and shows the generic
        // missing-cover drawable until the image arrives.
        val imageLoader = coil.Coil.imageLoader(image.getContext())
        val request = ImageRequest.Builder(image.getContext())
            .data(url)
            .target(image)
            .placeholder(R.drawable.generic_missing_book_cover)
            .build()
        imageLoader.enqueue(request)
    }

    /**
     * Renders the list price as text through %s, so its string form decides the result.
     */
    fun getListPrice(element: Product): String {
        return String.format(Locale.getDefault(), "%s", element.listPrice)
    }

    /**
     * Prefers the price the tracker has cached for this id, as primed by swapList; with nothing
     * cached, listPrice comes back unchanged, e.g. getPrice(7, "4.99") gives "4.99" until the
     * tracker holds a price for 7.
     */
    fun getPrice(productId: Long, listPrice: String): String {
        val cached: String? = AmazonAndGooglePlayPriceTracker.instance
            .lookupCachedPrice(productId)
        if (cached == null) return listPrice
        return cached
    }
}
