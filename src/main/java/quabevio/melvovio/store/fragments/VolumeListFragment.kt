/*
 * Shows the volumes of one store product set. onCreate reads a product id from the arguments, and
 * onViewCreated asks VolumeListViewModel to load it. Two view-model flows feed the screen:
 * productDetail fills the title, and products fills the subtitle and the StoreListAdapter list.
 * The collecting jobs live from onStart to onStop, while the adapter's store-event registration
 * lives from onCreate to onDestroy. Taps come back through StoreListAdapter.Callback and either
 * open a product page or subscription flow, or open the owned document.
 */
package quabevio.melvovio.store.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.viewModels.VolumeListViewModel
import core.otBook.library.otLibrary
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import unnamed.CodeIdTable

class VolumeListFragment : OTFragment(), StoreListAdapter.Callback {
    /**
     * Scoped to this fragment by viewModels(), so a configuration change keeps the loaded data
     * instead of reloading it.
     */
    private val mViewModel: VolumeListViewModel by viewModels()

    private lateinit var mSpinner: FrameLayout
    lateinit var mBookSetTitle: TextView
    lateinit var mBookSetSubtitle: TextView
    var mProductDetail: ProductDetail? = null
    internal val mStoreListAdapter: StoreListAdapter = StoreListAdapter(this, true, true)
    private lateinit var mVolumeListRecyclerView: RecyclerView

    private var volumeListJob: Job? = null
    private var productDetailJob: Job? = null
    /**
     * Stays -1 when no id was passed, and only positive values trigger a load.
     */
    private var productId: Long = -1

    override fun getOverrideToolBar(): RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or a missing key both fall back to -1, which leaves the
        // screen empty with the spinner hidden.
        productId = arguments?.getLong("ProductID", -1) ?: -1
        // Paired with unregisterStoreEvents in onDestroy, so the adapter receives store events for
        // the fragment's whole life, not just while its view exists.
        mStoreListAdapter.registerStoreEvents()
    }

    override fun onDestroy() {
        mStoreListAdapter.unregisterStoreEvents()
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: IapPriceUpdateEvent?) {
        val data = event?.data
        // Null events or events without price data are dropped, so the view model only sees
        // updates that carry prices.
        if (event != null && data != null && data.isNotEmpty()) {
            mViewModel.updateProductPrices(event)
        }
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    override fun reset() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_store_volume_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = activity
        if (activity is OTFragmentActivity) {
            activity.hideToolbarShadow()
            activity.hideToolbar()
        }

        if (container is StoreHolderFragment) {
            (container as StoreHolderFragment).hideToolbar()
        }

        // The layout supplies its own back arrow, which is why the activity and holder toolbars
        // are hidden above.
        view.findViewById<FrameLayout>(R.id.back_arrow)
            .setOnClickListener { onBackArrowClick(this, it) }

        mSpinner = view.findViewById(R.id.progress)
        mBookSetTitle = view.findViewById(R.id.book_set_title)
        mBookSetSubtitle = view.findViewById(R.id.book_set_subtitle)
        mVolumeListRecyclerView = view.findViewById(R.id.volume_list_recycler_view)
        mVolumeListRecyclerView.layoutManager = LinearLayoutManager(context)
        mVolumeListRecyclerView.adapter = mStoreListAdapter

        // The spinner is shown only when a load starts, and the first emission of products turns
        // it off again.
        if (productId > 0) {
            spinnerOn()
            mViewModel.loadProduct(productId)
        }
    }

    override fun onStart() {
        super.onStart()
        // A null detail is skipped, so the title keeps whatever was shown last and stays hidden
        // until a real detail arrives.
        productDetailJob = lifecycleScope.launch {
            mViewModel.productDetail.collectLatest { detail ->
                if (detail != null) {
                    mProductDetail = detail
                    mBookSetTitle.text = detail.title ?: ""
                    mBookSetTitle.visibility = View.VISIBLE
                }
            }
        }
        // Any emission stops the spinner, including an empty one, and an empty list is treated as
        // a failed fetch.
        volumeListJob = lifecycleScope.launch {
            mViewModel.products.collectLatest { list ->
                spinnerOff()
                if (list.isNotEmpty()) {
                    mStoreListAdapter.swapList(list)
                    // For a list of 3 items, the resource string is formatted with "3". If the
                    // context is already gone, the text becomes null.
                    mBookSetSubtitle.text = context?.getString(R.string.library_number_of_volumes)
                        ?.format(list.size.toString())
                    mBookSetSubtitle.visibility = View.VISIBLE
                } else {
                    mStoreListAdapter.swapList(emptyList())
                    // INVISIBLE rather than GONE keeps the header's layout space, so the list does
                    // not jump.
                    mBookSetSubtitle.visibility = View.INVISIBLE
                    Toast.makeText(
                        context,
                        getString(R.string.library_network_unavailable),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }

    override fun onStop() {
        // Cancelled here and relaunched in onStart, so each visible period has exactly one
        // collector per flow.
        productDetailJob?.cancel()
        volumeListJob?.cancel()
        super.onStop()
    }

    override fun openStoreProduct(product: Product?) {
        // Without a container or a product there is nowhere to navigate, so the tap is ignored.
        val target = container ?: return
        product ?: return

        if (QuabeVioApplication.getInstance().networkConnected()) {
            // Subscription products open the separate subscription activity on its overview route,
            // aimed at this product id.
            if (product.productForm == ProductFormEnum.SUBSCRIPTION && getActivity() != null) {
                SubscriptionLauncher.launchSubscriptionActivity(
                    requireActivity(),
                    SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                        desiredProductId = product.productId,
                        fromLocationEnum = SubscriptionLocationsEnum.URL,
                    ),
                )
            } else {
                // Records the product list as the analytics source page before the product page
                // opens.
                GooglePlayBillingManager.storeSourcePage(
                    AnalyticSourcePageEnum.PRODUCT_LIST,
                )
                val bundle = Bundle().apply {
                    putLong("ProductID", product.productId)
                    putBoolean("show_parent_book_set", false)
                    // Passes this fragment's target container on, so the product page opens in the
                    // same container it is pushed onto.
                    putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
                }
                target.push(ProductFragment::class.java, bundle, this)
            }
        } else {
            Toast.makeText(
                context,
                getString(R.string.library_network_unavailable),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    override fun openBook(product: Product?) {
        val activity = getActivity() ?: return
        product ?: return
        openDocument(activity, this, product)
    }

    override fun lastItemReached() {}

    fun onBackArrowClick(
        volumeListFragment: VolumeListFragment,
        v: View,
    ) {
        volumeListFragment.onBackPressed()
    }

    fun spinnerOff() {
        mSpinner.visibility = View.GONE
    }

    private fun spinnerOn() {
        mSpinner.visibility = View.VISIBLE
    }

    private fun openDocument(
        activity: Activity,
        parentFragment: OTFragment,
        product: Product,
    ) {
        OTFragmentActivity.clearBackStack()

        // For a bundle product, the library document id is looked up with CodeIdTable.idForCode.
        // For any other product, its own id is used directly.
        val docId = if (product.isBundle()) {
            CodeIdTable.idForCode(product.productId)
        } else {
            product.productId
        }

        // If no library document matches the id, the method returns without opening anything.
        val libItem = otLibrary.getInstance().getDocument(docId) ?: return
        // Documents of type 2 open in the audio player, all others in the reader.
        if (libItem.getDocumentType() != 2) {
            BibleWebViewRepo.openDocumentInMainWebView(libItem, null)
        } else {
            // The audio player is given the product id, not the resolved document id.
            AudioPlayerFragment.launchProduct(
                activity,
                product.productId,
                source = "store_buy_button",
            )
        }
    }
}
