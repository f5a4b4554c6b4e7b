/*
 * Base adapter for product cards in a RecyclerView, holding the product list, the installed
 * product ids and the callback that subclasses route taps to. swapList replaces the list, asks the
 * price tracker for prices for the new ids and rebinds everything; getPrice returns a cached price
 * once one exists. onBindViewHolder sets the title and loads the cover into either the ebook frame
 * or the audio frame.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductFormEnum

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.google.common.collect.Lists

import core.otBook.library.otLibrary

import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.locks.ReentrantLock

abstract class ProductListAdapter(val mCallback: Callback) : RecyclerView.Adapter<ProductViewHolder>() {
    var dataSet: List<Product> = ArrayList()
    /**
     * The lock is declared above init because Kotlin runs property initializers and init blocks in
     * order, so refreshInstalled would otherwise see it uninitialized.
     */
    private val lock = ReentrantLock()
    /**
     * refreshInstalled reassigns this set as a whole rather than clearing it, so a reference taken
     * before a refresh keeps the old contents.
     */
    var installed: MutableSet<Long> = HashSet()

    init {
        refreshInstalled()
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // There are two types of product card, the ones with
        // eBook cover and the ones with audio cover.

        val product = this.dataSet[position]
        if (holder.title != null) {
            holder.title?.setText(product.title)
        }

        val productImageView: ImageView
        // Audio and video use the audio cover frame, and only video hides the audio icon. Audio
        // sets the icon back to VISIBLE, so a recycled view shows it again.
        if (product.productForm == ProductFormEnum.AUDIO || product.productForm == ProductFormEnum.VIDEO) {
            holder.audioCoverImageContainer.visibility = View.VISIBLE
            holder.ebookCoverImageContainer.visibility = View.GONE
            if (product.productForm == ProductFormEnum.VIDEO) {
                // Hide audio frame.
                holder.audioIconFrame.visibility = View.GONE
            } else {
                holder.audioIconFrame.visibility = View.VISIBLE
            }
            productImageView = holder.audioCoverImage
        } else {
            holder.ebookCoverImageContainer.visibility = View.VISIBLE
            holder.audioCoverImageContainer.visibility = View.GONE
            productImageView = holder.ebookCoverImage
        }
        // Visibility and scale type are reset on every bind because the holder may be recycled
        // from another product.
        productImageView.visibility = View.VISIBLE
        productImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        val imageUrl = product.coverImageUrl
        val context = productImageView.context
        val imageLoader = Coil.imageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .target(productImageView)
            .apply {
                placeholder(R.drawable.generic_missing_book_cover)
            }
            .build()
        imageLoader.enqueue(request)
    }

    override fun getItemCount(): Int {
        return this.dataSet.size
    }

    fun getPrice(productId: Long, listPrice: String): String {
        val priceTracker = AmazonAndGooglePlayPriceTracker.instance
        // For example, with no cached price for id 7, the list price string is returned unchanged.
        val cachedPrice = priceTracker.lookupCachedPrice(productId)
        if (cachedPrice == null) {
            return listPrice
        } else {
            return cachedPrice
        }
    }

    fun refreshInstalled() {
        synchronized(lock) {
            val downloadedProds = otLibrary.getInstance().getDownloadedProductIds()
            // The new set is sized from the downloaded id array's length, and each entry is cast
            // to Long, so a non-Long entry throws ClassCastException.
            installed = HashSet(downloadedProds.length)
            for (downloadProd in downloadedProds) {
                installed.add(downloadProd as Long)
            }
        }
    }

    fun swapList(elements: List<Product>) {
        dataSet = elements
        val ids: ArrayList<Long> = Lists.newArrayList()
        for (p in elements) {
            ids.add(p.productId)
        }
        // An empty list skips the price lookup but still triggers a full rebind.
        if (ids.size != 0) AmazonAndGooglePlayPriceTracker.instance.lookupPricesForProductIds(ids)
        notifyDataSetChanged()

    }

    interface Callback {
        fun itemClicked(element: Product)
        fun itemBuyClicked(element: Product)
        fun openBook(productId: Long)
    }
}
