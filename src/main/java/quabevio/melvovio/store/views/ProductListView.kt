/*
 * Shows a titled product list with a see-all link, backed by a vertical StoreListAdapter, and
 * redraws the list when in-app purchase prices change. As a lifecycle observer, it registers on
 * the IAP event bus at ON_CREATE and unregisters at ON_DESTROY. Between those events, onEvent
 * refreshes the adapter. initView must run before any price event arrives, because onEvent reads
 * the lateinit recycler view.
 */
package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.ProductList
import quabevio.melvovio.store.fragments.IUrlHandler
import org.greenrobot.eventbus.Subscribe

/**
 * ItemView for Product Lists w/ See All Buttons
 */
class ProductListView : ConstraintLayout, LifecycleObserver {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, styleAttribute: Int) : super(context, attrs, styleAttribute)

    /**
     * Stays null until initView creates it; each later initView call replaces it with a new
     * adapter.
     */
    var mAdapter: StoreListAdapter? = null
    private lateinit var mRecyclerView: RecyclerView

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun created() {
        // Pairs with the unregister call in destroyed; the view receives price events only between
        // these two lifecycle events.
        EventBusIap.getDefault().register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroyed() {
        EventBusIap.getDefault().unregister(this)
    }

    /**
     * Binds the title and the see-all click first, then creates and attaches a fresh adapter
     * before loading the items into it.
     */
    fun initView(urlHandler: IUrlHandler, callback: StoreListAdapter.Callback, data: ProductList) {
        findViewById<TextView>(R.id.category_title).text = data.title
        findViewById<TextView>(R.id.see_all).setOnClickListener { view -> onSeeAllClick(urlHandler, data, view) }
        mAdapter = StoreListAdapter(callback)
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
        // The items are loaded after the adapter is attached to the recycler view.
        mAdapter?.swapList(data.items)
        mAdapter?.registerStoreEvents()

    }

    @Subscribe
    fun onEvent(event: IapPriceUpdateEvent) {
        // post runs the refresh from the recycler view's message queue, not on whatever thread
        // delivered the event.
        mRecyclerView.post{ mAdapter?.notifyDataSetChanged() }
    }


    companion object {
        @JvmStatic
        fun onSeeAllClick(urlHandler: IUrlHandler, data: ProductList, view: View?) {
            // Passes the list's seeAllTarget with the fixed strings "product_list" and "see-all";
            // the clicked view is not used.
            urlHandler.handleTargetUrl(data.seeAllTarget, "product_list", "see-all")
        }
    }
}
