/*
 * Shows recommended store products as cover tiles, picking the audio/video cover group or the
 * ebook cover group from each element's product form and loading the cover through Coil. swapList
 * replaces the list, asks the price tracker to fetch prices for every product ID, then redraws.
 * getPrice later reads that tracker's cache and falls back to a supplied list price. Downloaded
 * product IDs are read into installed at construction and on each refreshInstalled, under a lock.
 * Subclasses create the view holders and keep the Callback for buy, click and open events.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.store.data.ProductFormEnum

import com.google.common.collect.Lists

import core.otBook.library.otLibrary

import java.util.Locale
import java.util.concurrent.locks.ReentrantLock

/**
 * Abstract because onCreateViewHolder is left to subclasses; the adapter code itself only stores
 * mCallback.
 */
abstract class RecommendedAdapter(val mCallback: Callback) : RecyclerView.Adapter<RecommendedViewHolder>() {
    /**
     * Replaced wholesale by swapList; the positions given to onBindViewHolder index straight into
     * it.
     */
    var dataSet: List<Element> = ArrayList()
    private val lock = ReentrantLock()
    /**
     * Each refreshInstalled assigns a new set here instead of clearing the old one.
     */
    var installed: Set<Long> = HashSet()
    /**
     * Example: a listPrice of 4.99 becomes "$4.99".
     */
    fun getListPrice(element: Element): String =
        String.format(Locale.getDefault(), "$%s", element.listPrice)


    /**
     * Runs at construction, so installed holds the library's downloaded IDs before the first bind.
     */
    init {
        refreshInstalled()
    }

    override fun onBindViewHolder(holder: RecommendedViewHolder, position: Int) {

        val element = dataSet[position]

        holder.title?.text = element.productName

        val form = element.productForm
        val coverImageView: ImageView


        // Audio and video share the audio container, and every other form, including null, uses
        // the ebook container.
        if (form === ProductFormEnum.AUDIO || form === ProductFormEnum.VIDEO) {
            holder.audioCoverImageContainer.visibility = View.VISIBLE
            holder.ebookCoverImageContainer.visibility = View.GONE

            // videos don't have a frame at all
            if (form === ProductFormEnum.VIDEO) {
                holder.audioIconFrame.visibility = View.GONE
            } else {
                holder.audioIconFrame.visibility = View.VISIBLE
            }

            coverImageView = holder.audioCoverImage
        } else {
            holder.ebookCoverImageContainer.visibility = View.VISIBLE
            holder.audioCoverImageContainer.visibility = View.GONE

            // book sets hide the spine overlay and drop the container's elevation
            if (form != null && ProductFormEnum.isBookSet(form)) {
                holder.ebookSpineOverlay.visibility = View.INVISIBLE
                holder.ebookCoverImageContainer.elevation = 0.0f;
            } else {
                holder.ebookSpineOverlay.visibility = View.VISIBLE
            }
            coverImageView = holder.ebookCoverImage
        }
        // FIT_XY stretches the cover to the view's bounds whatever its aspect ratio.
        coverImageView.visibility = View.VISIBLE
        coverImageView.scaleType = ImageView.ScaleType.FIT_XY
        val imageLink = element.imgLink
        // The load is asynchronous, and the placeholder shows until the request finishes.
        coil.Coil.imageLoader(coverImageView.context).enqueue(coil.request.ImageRequest.Builder(coverImageView.context)
            .data(imageLink)

            .target(coverImageView)
            .placeholder(quabevio.melvovio.R.drawable.generic_missing_book_cover)
            .build()
        )

    }
    /**
     * Example: a cached "$3.99" wins, and with no cache entry the listPrice argument comes back
     * unchanged.
     */
    fun getPrice(productId: Long, listPrice: String): String {
        val storePrice = AmazonAndGooglePlayPriceTracker.instance.lookupCachedPrice(productId)
        if (storePrice == null) {
            return listPrice
        } else {
            return storePrice
        }
    }

    fun refreshInstalled() {
        // The lock keeps concurrent refreshes from building their sets at the same time.
        synchronized(lock) {
            val installedIds = otLibrary.getInstance().downloadedProductIds

            // Sized to the number of downloaded IDs so the set need not grow while it is filled.
            val installed = HashSet<Long>(installedIds.length)
            this.installed = installed

            for (installedId in installedIds) {
                installed.add(installedId as Long)
            }
        }
    }

    override fun getItemCount(): Int = dataSet.size

    fun swapList(elements: List<Element>) {
        dataSet = elements

        // IDs are gathered in list order, with duplicates kept.
        val productIds = Lists.newArrayList<Long>()
        for (product in elements) {
            productIds.add(product.productId)
        }

        // An empty list skips the price request, but it still replaces the data and redraws.
        if (productIds.size != 0) {
            AmazonAndGooglePlayPriceTracker.instance.lookupPricesForProductIds(productIds)
        }

        // Rebinding every row means any price shown is whatever the tracker has cached at bind
        // time.
        notifyDataSetChanged()
    }

    interface Callback {

        fun itemBuyClicked(element: Element)
        fun itemClicked(element: Element)
        fun openBook(productId: Long)
    }
}
