/*
 * Shows a titled list of store products whose integer IDs and title come from the fragment
 * arguments under "products" and "title". Once the view exists, a main-thread coroutine fetches
 * each product's detail on the IO dispatcher, skips IDs that return null, and then fills the
 * adapter and the result count and hides the spinner. The adapter calls back into openBook and
 * openStoreProduct to open a document by its type, show a subscription screen, or push a
 * ProductFragment. The fragment is on UXEventBus from onCreate to onDestroy, and a posted Finish
 * event pops it just as the back arrow does.
 */
package quabevio.melvovio.store.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otBook.library.otLibrary

import unnamed.OtString

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe

class EquivalentProductsFragment : OTFragment(), StoreListAdapter.Callback {
    /**
     * Event with no data; posting it to UXEventBus makes every registered instance of this
     * fragment pop itself from its container.
     */
    class Finish

    private lateinit var mAdapter: StoreListAdapter

    private lateinit var title_view: BaseTextView
    private lateinit var progress_bar: FrameLayout
    private lateinit var total_results: BaseTextView
    private lateinit var back_arrow: ImageView
    private lateinit var recycler_view: RecyclerView
    /**
     * Assigned in onViewCreated from the arguments; a missing list becomes empty, which gives zero
     * results.
     */
    private lateinit var mEquivalentProducts: ArrayList<Int>

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps the subscriber live for the whole
        // fragment lifetime, including while no view exists.
        UXEventBus.getDefault().register(this)
        // Built before any view exists so onViewCreated can attach it; this fragment is passed in
        // as the Callback.
        this.mAdapter = StoreListAdapter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(
            R.layout.store_equivalent_products,
            container,
            false
        )

        // The wrapper is returned instead of mRootView, so the view given to onViewCreated is the
        // wrapper and findViewById searches the inflated layout inside it.
        val parent = otFragmentViewWrapper(context, this)
        parent.addView(mRootView)

        return parent
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: Finish?) {
        onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        back_arrow = view.findViewById(R.id.back_arrow)
        recycler_view = view.findViewById(R.id.recycler_view)
        title_view = view.findViewById(R.id.title_view)
        progress_bar = view.findViewById(R.id.progress_bar)
        total_results = view.findViewById(R.id.total_results)

        back_arrow.setOnClickListener {
            onBackPressed()
        }

        // Setup the Recycler View
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = mAdapter

        // Load the products to load
        mEquivalentProducts = arguments?.getIntegerArrayList("products")
            ?: arrayListOf()
        // Two fallbacks: the getString default covers a missing key, and the elvis covers a
        // missing arguments bundle.
        val productListTitle = arguments?.getString(
            "title",
            getString(R.string.unknown)
        ) ?: getString(R.string.unknown)
        title_view.text = productListTitle

        // Load the Product Details
        progress_bar.visibility = View.VISIBLE
        // The spinner shown just above stays visible until reload swaps in the list.
        CoroutineScope(Dispatchers.Main).launch {
            reload(mEquivalentProducts)
        }

        val otFragmentActivity = activity
        // The host toolbar is hidden only when the activity is an OTFragmentActivity; this layout
        // supplies its own title and back arrow.
        if (otFragmentActivity is OTFragmentActivity) {
            otFragmentActivity.hideToolbarShadow()
            otFragmentActivity.hideToolbar()
        }
    }

    override fun onBackPressed() {
        this.getContainer().pop(this)
    }

    override fun openBook(product: Product) {
        // The back stack is cleared before the lookup, and a null document opens nothing.
        OTFragmentActivity.clearBackStack()

        val openDoc = otLibrary.getInstance().getDocument(product.productId)
        // Type 2 opens the audio player by product ID, type 7 opens the library video screen by
        // the document's object ID, and any other type opens in the main web view.
        openDoc?.let { doc ->
            if (doc.getDocumentType() == 2) {
                // audio
                AudioPlayerFragment.launchProduct(
                    activity as Context,
                    product.productId,
                    source = "equivalent_products"
                )
            } else if (doc.getDocumentType() == 7) {
                // video
                context?.let {
                    LibraryLauncher.launchLibrary(
                        it,
                        LibraryScreenRoutes.VideoScreen.withArgs(
                            doc.GetObjectId(),
                            "store"
                        )
                    )
                }
            } else {
                BibleWebViewRepo.openDocumentInMainWebView(doc, null)
            }
        }
    }

    override fun openStoreProduct(product: Product) {
        // When offline, tapping a product only shows a short toast and navigates nowhere.
        if (!QuabeVioApplication.getInstance().networkConnected()) {
            Toast.makeText(
                context,
                getString(R.string.library_network_unavailable),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // A subscription product with no attached activity falls through to the product page
            // path, since requireActivity needs an activity.
            if (product.productForm === ProductFormEnum.SUBSCRIPTION &&
                activity != null
            ) {
                SubscriptionLauncher.launchSubscriptionActivity(
                    requireActivity(),
                    SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                        desiredProductId = product.productId,
                        fromLocationEnum = SubscriptionLocationsEnum.URL
                    )
                )
            } else {
                // Track the analytic source page.
                GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.PRODUCT_LIST)

                val params = Bundle()
                params.putLong("ProductID", product.productId)
                // The product page goes into the same target container as this fragment and is
                // marked as stacked.
                params.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                params.putInt("WindowID", 1)
                params.putBoolean("is_stacked", true)
                params.putString(
                    "launch_source",
                    "equivalent_product_list"
                )

                container.push(
                    ProductFragment::class.java,
                    params,
                    this
                )
            }
        }
    }

    /**
     * The whole list loads at once, so the end-of-list and reset callbacks have nothing to do.
     */
    override fun lastItemReached() {
        // no-op
    }

    override fun reset() {
        // no-op
    }

    /**
     * Runs on the caller's dispatcher, Main here, so the view updates after the IO load happen on
     * the main thread.
     */
    private suspend fun reload(equivalentProducts: List<Int>) {
        // Load the Product Details
        val productList = loadProductDetails(equivalentProducts)

        // lifecycle check
        if (context == null || isDetached) {
            return
        }

        // update UI
        total_results.text =
            OtString.formatNamed(
                getString(R.string.number_results),
                productList.size
            ).value

        // The count covers only the products that loaded; for example, 5 IDs with 2 null details
        // show 3 results.
        mAdapter.swapList(productList)
        // hide spinner
        progress_bar.visibility = android.view.View.GONE
    }

    private suspend fun loadProductDetails(productIdList: List<Int>): List<Product> {
        // The capacity is preset to the number of IDs, but the final size can be smaller because
        // failed lookups are skipped.
        val productList = ArrayList<Product>(productIdList.size)

        // Requests run one after another, so the list keeps the order of the IDs.
        withContext(Dispatchers.IO) {
            for (productId in productIdList) {
                val productDetail = StoreUtils.requestProductDetail(
                    false,
                    productId.toLong(),
                    null
                ) ?: continue
                val product = Product.createFromProductDetail(productDetail)

                productList.add(product)
            }
        }

        return productList
    }

}
