/*
 * Shows a titled grid of featured products trimmed to a single row, marks which products the user
 * owns, and refreshes rows when downloads, installs or prices change. initView waits until the
 * view has a nonzero width and then calls setupView. setupView loads owned ids on a background
 * dispatcher, builds the adapter, and maps each product and bundle id to its row. The ON_CREATE
 * lifecycle callback registers with the IAP event bus and the bridge's notifications, and
 * ON_DESTROY undoes both. HandleNotification and onEvent then use the id map and the viewsCreated
 * flag to redraw single rows or the whole grid.
 */
package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.widget.TextView

import androidx.annotation.WorkerThread
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.adapters.FeaturedProductAdapter
import quabevio.melvovio.store.adapters.ProductFeaturedAdapter
import quabevio.melvovio.store.data.FeaturedProducts
import quabevio.melvovio.store.fragments.IUrlHandler
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject

import core.otBook.library.otLibrary

import unnamed.BookProduct
import unnamed.ComparableObject
import unnamed.ElementList
import unnamed.LibraryProduct
import unnamed.LongValue
import unnamed.ObjectList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe

/**
 * Container View for featured products in the Visual Store
 *
 */

@StabilityInferred(parameters = 0)
class FeaturedProductsView : ConstraintLayout, LifecycleObserver, OTBridgeableObject {
    private var adapter: ProductFeaturedAdapter? = null
    /**
     * Maps each product id and each of its bundle ids to an adapter position. It stays empty until
     * setupView's coroutine fills it, so notifications that arrive earlier change nothing.
     */
    private var productIdToIndex: MutableMap<Long, Int> = HashMap()
    /**
     * Becomes true only after setupView has assigned the lateinit recyclerView. onEvent checks it
     * because reading recyclerView before that would throw.
     */
    private var viewsCreated = false
    private lateinit var recyclerView: RecyclerView
    /**
     * The same names are registered in created, unregistered in destroyed and matched in
     * HandleNotification.
     */
    private val notifications = listOf(
        "DocumentDownloadCancelled",
        "ProductDownloadFinished",
        "ProductInstallComplete"
    )
    private var bridge: OTBridgeObject? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Loads the ids of the owned products, from the billing purchases and from the library.
     */
    @WorkerThread
    private fun loadOwnedProductIds(): Set<Long> {
        // Billing reports ids as strings, and any id that does not parse as a Long is skipped.
        val ownedIds: MutableSet<Long> = mutableSetOf<Long>().apply {
            GooglePlayBillingManager.ownedProducts().forEach {
                try { add(it.toLong()) } catch (e: NumberFormatException) { /* Do nothing */ }
            }
        }

        var productsFromLibrary = ObjectList()
        // If reading the library throws anything, the exception is logged and the library list is
        // reset to empty, so only the billing ids are returned.
        try {
            val library = otLibrary.getInstance()
            var temp = ElementList()
            productsFromLibrary = temp

            for (document in library.sortedDocuments.items) {
                // Only visible, owned library products count.
                if (document is LibraryProduct && document.isVisibleInLibrary && document.ownsProduct()) {
                    temp.add(document)
                }
            }
        } catch (t: Throwable) {
            CrashlyticsDelegate.logException(t)
            productsFromLibrary = ObjectList()
        }
        for (product in productsFromLibrary.items) {
            // Only LibraryProduct entries are added above, so this cast holds.
            product?.let { ownedIds.add((it as LibraryProduct).GetObjectId()) }
        }

        return ownedIds
    }

    /**
     * Ids with no row are ignored. The refresh is launched on the main dispatcher so the adapter
     * is touched on the UI thread whichever thread calls this.
     */
    private fun notifyProductChanged(productId: Long) {
        productIdToIndex.get(productId)?.let { position ->
            GlobalScope.launch(Dispatchers.Main) {
                adapter?.notifyItemChanged(position)
            }
        }
    }

    private fun setupView(
        urlHandler: IUrlHandler,
        callback: FeaturedProductAdapter.Callback,
        data: FeaturedProducts
    ) {
        findViewById<TextView>(R.id.category_title).text = data.title
        findViewById<TextView>(R.id.see_all).setOnClickListener {
            urlHandler.handleTargetUrl(
                data.seeAllTarget,
                "featured_products",
                "see-all"
            )
        }
        GlobalScope.launch(Dispatchers.Main) {
            // loadOwnedProductIds is marked for worker threads, so it runs on Default while the
            // rest of the setup waits on Main.
            val ownedIds = withContext(Dispatchers.Default) {
                loadOwnedProductIds()
            }
            adapter = ProductFeaturedAdapter(callback, ownedIds)
            recyclerView = findViewById(R.id.recycler_view)
            // The width is nonzero here because initView defers setup until layout.
            val columnCount = StoreUtils.computeColumns(width)
            recyclerView.layoutManager = GridLayoutManager(context, columnCount)
            recyclerView.adapter = adapter
            // This trims data.items in place. For example, with 4 columns and 7 items the last
            // three are removed, which leaves exactly one row.
            val items = data.items as MutableList
            while (items.size > columnCount) {
                items.removeAt(items.size - 1)
            }
            productIdToIndex = HashMap()
            for ((index, product) in items.withIndex()) {
                productIdToIndex[product.productId] = index
                // Bundle ids point at their product's row. If an id occurs in several products,
                // the later index wins.
                for (id in product.bundleIds) {
                    productIdToIndex[id] = index
                }
            }
            adapter?.swapList(items)
            viewsCreated = true
        }
    }

    /**
     * A cancel or install carries a LongValue id and also refreshes the installed state before
     * redrawing that row. A finished download carries a BookProduct and is keyed by its primary
     * id. Other names and payload types are ignored.
     */
    override fun HandleNotification(
        sender: ComparableObject?,
        notificationName: String?,
        notificationData: ComparableObject?
    ) {
        when (notificationName) {
            "DocumentDownloadCancelled", "ProductInstallComplete" -> {
                if (notificationData is LongValue) {
                    val id = notificationData.value
                    adapter?.refreshInstalled()
                    notifyProductChanged(id)
                }
            }
            "ProductDownloadFinished" -> {
                if (notificationData is BookProduct) {
                    notifyProductChanged(notificationData.primaryProductId)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun created() {
        EventBusIap.getDefault().register(this)

        // The bridge is created here and set to null in destroyed, so getCoreBridge returns null
        // before creation and after destruction.
        bridge = OTBridgeObject(this)

        for (notification in notifications) {
            bridge?.RegisterForNotification(notification)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroyed() {
        EventBusIap.getDefault().unregister(this)

        for (notification in notifications) {
            bridge?.UnregisterForNotification(notification)
        }
        bridge = null
    }

    override fun getCoreBridge(): OTBridgeObject? {
        return bridge
    }

    fun initView(
        urlHandler: IUrlHandler,
        callback: FeaturedProductAdapter.Callback,
        data: FeaturedProducts
    ) {
        // Until the first layout the width is 0, and the column count could not be computed from
        // it.
        if (width > 0) {
            setupView(urlHandler, callback, data)
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first, so setup runs once and not on every later
                    // layout.
                    v?.removeOnLayoutChangeListener(this)
                    setupView(urlHandler, callback, data)
                }
            })
        }
    }

    /**
     * Subscribed to {@code IapPriceUpdateEvent} prices
     * available.
     */
    @Subscribe
    fun onEvent(event: IapPriceUpdateEvent) {
        if (viewsCreated) {
            // Posting to the RecyclerView runs the refresh on the UI thread after any pending
            // work.
            recyclerView.post {
                notifyAdapterChanged(this)
            }
        }
    }

    companion object {
        /** New prices redraw every product of the view. */
        @JvmStatic
        fun notifyAdapterChanged(view: FeaturedProductsView) {
                // A full data-set change rebinds every row, so new prices appear on every card.
                view.adapter?.notifyDataSetChanged()
        }
    }
}
