/*
 * Shows the products contained in a product detail as a list, plus a tappable row that counts
 * further volumes, and sends taps to a product page, the subscription flow, the audio player or
 * the reader. loadFinished hands the included list to the view model. onStart collects the view
 * model's products and additionalVolumes flows into the adapter and labels, and onStop cancels
 * those collectors. Price updates arrive over the IAP event bus, which is registered in onCreate
 * and released in onDestroy, and are passed on to the view model. Each navigation method first
 * resolves the host fragment and returns early when there is none.
 */
package quabevio.melvovio.store.product

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.OTFragmentContainerInterface
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.data.WhatsIncludedProduct
import quabevio.melvovio.store.fragments.VolumeListFragment
import quabevio.melvovio.store.viewModels.WhatsIncludedViewModel

import core.otBook.library.otLibrary

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

import unnamed.CodeIdTable

/**
 * Lists the products included in a product's detail and, when there are more, a link to the full
 * volume list. The no-arg constructor is the one the framework uses when it recreates the
 * fragment. After recreation parentFragment is never set, so the host is looked up from the
 * fragment's parent instead.
 */
class WhatsIncludedFragment() : Fragment(), StoreListAdapter.Callback {
    /**
     * Used when a host creates this fragment directly; it records the host so later navigation
     * does not depend on the fragment hierarchy.
     */
    constructor(parentFragment: OTFragment) : this() {
        this.parentFragment = parentFragment
    }

    /**
     * Scoped to this fragment by viewModels(), so loaded products and prices survive configuration
     * changes but not removal of the fragment.
     */
    private val viewModel: WhatsIncludedViewModel by viewModels()

    private lateinit var whatsIncludedRecyclerView: RecyclerView
    lateinit var mWhatsIncludedLabel: TextView
    lateinit var mAdditionalVolumesLayout: LinearLayout
    lateinit var mAdditionalVolumesLabel: TextView
    /**
     * Handles for the two collectors started in onStart, kept so onStop can cancel them and the
     * next onStart launches fresh ones instead of adding a second collector.
     */
    private var whatsIncludedJob: Job? = null
    private var additionalVolumesJob: Job? = null
    private lateinit var whatsIncludedFragmentView: View
    private lateinit var parentFragment: OTFragment
    /**
     * Built with this fragment as its Callback, so row actions come back through the overrides
     * below.
     */
    val mStoreListAdapter = StoreListAdapter(this)
    /**
     * Set by loadFinished; viewAllVolumes does nothing while it is still null.
     */
    private var productDetail: ProductDetail? = null

    /**
     * Prefers the host given to the secondary constructor and otherwise falls back to the
     * framework parent. It returns null when that parent is missing or is not an OTFragment, and
     * every caller then returns early.
     */
    private fun hostFragment(): OTFragment? =
        if (::parentFragment.isInitialized) parentFragment else getParentFragment() as? OTFragment

    override fun openStoreProduct(product: Product?) {
        val parentFragment = hostFragment() ?: return
        val container: OTFragmentContainerInterface? = parentFragment.container

        if (container != null && product != null) {
            // Offline, neither branch runs and only a short toast is shown.
            if (QuabeVioApplication.getInstance().networkConnected()) {
                // Subscription products leave this screen for the subscription activity, opened on
                // this product id; the activity check guards requireActivity, which throws when
                // the fragment is detached.
                if (product.productForm == ProductFormEnum.SUBSCRIPTION && activity != null) {
                    SubscriptionLauncher.launchSubscriptionActivity(
                        requireActivity(), SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                            desiredProductId = product.productId, fromLocationEnum = SubscriptionLocationsEnum.URL
                        )
                    )
                } else {
                    // Store the source page we're coming from
                    GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.PRODUCT_LIST)

                    val args = Bundle()
                    args.putLong(
                        "ProductID",
                        product.productId
                    )
                    // Forwards the host's target container under the shared key so the pushed
                    // fragment receives the same value as the host.
                    args.putInt(FragmentTargetContainers.TargetKey, parentFragment.targetContainer)
                    args.putBoolean("show_parent_book_set", false)

                    // Pushed through the host's container, with this fragment passed as the
                    // caller.
                    container.push(ProductFragment::class.java, args, this)
                }
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.library_network_unavailable),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun openBook(product: Product?) {
        val activity = this.activity ?: return
        val parentFragment = hostFragment() ?: return

        if (product != null) {
            openDocument(activity, parentFragment, product)
        }
    }

    /**
     * Clears the activity back stack before resolving the document, then routes the document by
     * its type.
     */
    private fun openDocument(activity: Activity, parentFragment: OTFragment, product: Product) {
        OTFragmentActivity.clearBackStack()

        // Bundles are looked up in the library by the id CodeIdTable returns for the product id;
        // other products use the product id directly.
        val l = if (product.isBundle) {
            CodeIdTable.idForCode(product.productId)
        } else {
            product.productId
        }

        val libraryProduct = otLibrary.getInstance().getDocument(l) ?: return

        // document type 2 is audio
        if (libraryProduct.documentType == 2) {
            // The player receives the store product id, not the looked-up id, together with a
            // fixed source tag.
            AudioPlayerFragment.launchProduct(
                activity,
                product.productId,
                source = "store_buy_button"
            )
        } else {
            // Any other document type opens in the main web view, with null as the second
            // argument.
            BibleWebViewRepo.openDocumentInMainWebView(libraryProduct, null)
        }
    }

    override fun lastItemReached() {
    }

    /**
     * Opens the full volume list for the current detail. It needs both a host container and a
     * loaded detail; offline it only shows a toast.
     */
    private fun viewAllVolumes() {
        val parentFragment = hostFragment() ?: return
        val container: OTFragmentContainerInterface? = parentFragment.container

        if (container != null && productDetail != null) {
            if (QuabeVioApplication.getInstance().networkConnected()) {
                val args = Bundle()
                args.putLong(
                    "ProductID",
                    productDetail!!.productId
                )
                args.putInt(FragmentTargetContainers.TargetKey, parentFragment.targetContainer)

                container.push(VolumeListFragment::class.java, args, this)
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.library_network_unavailable),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * A non-empty included list goes to the view model, and onStart's collectors then fill the
     * list from its flows. A null or empty list hides the whole section instead. This must run
     * after onViewCreated, because the hide branch uses a view bound there. Example: an included
     * list of size 0 hides the section, while size 3 passes three entries on.
     */
    fun loadFinished(productDetail: ProductDetail) {
        this.productDetail = productDetail
        if (productDetail.included != null && productDetail.included!!.size > 0) {
            val included: List<WhatsIncludedProduct> = productDetail.included!!
            viewModel.loadIncludedProducts(included)
        } else {
            whatsIncludedFragmentView.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with the unregistration in onDestroy, so events reach the adapter and this
        // fragment for the whole fragment lifetime, even while it is stopped.
        mStoreListAdapter.registerStoreEvents()
        EventBusIap.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_whats_included, container, false)
    }

    override fun onDestroy() {
        mStoreListAdapter.unregisterStoreEvents()
        EventBusIap.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: IapPriceUpdateEvent?) {
        // Null events and events with null or empty data are dropped.
        if (event != null && !event.data.isNullOrEmpty()) {
            viewModel.updateProductPrices(event)
        }
    }

    override fun onStart() {
        super.onStart()
        whatsIncludedJob = lifecycleScope.launch {
            // collectLatest abandons work on an older list when a newer one arrives. An empty list
            // hides the label but leaves the adapter's previous contents in place, since swapList
            // is not called.
            viewModel.products.collectLatest { products ->
                if (products.isNotEmpty()) {
                    mStoreListAdapter.swapList(products)
                    mWhatsIncludedLabel.visibility = View.VISIBLE
                } else {
                    mWhatsIncludedLabel.visibility = View.GONE
                }
            }
        }

        additionalVolumesJob = lifecycleScope.launch {
            // For a count of 4, the string resource is formatted with "4" and the row is shown;
            // zero or less hides the row. If the fragment is detached, context is null and the
            // label is set to null.
            viewModel.additionalVolumes.collectLatest { additionalVolumes: Int ->
                if (additionalVolumes > 0) {
                    mAdditionalVolumesLayout.visibility = View.VISIBLE

                    val label =
                        context?.getString(R.string.store_and_more_volumes_count)?.format(
                            additionalVolumes.toString()
                        )

                    mAdditionalVolumesLabel.text = label
                } else {
                    mAdditionalVolumesLayout.visibility = View.GONE
                }
            }
        }
    }

    override fun onStop() {
        // Cancelling here stops the collectors from touching views while the fragment is stopped;
        // onStart launches them again.
        whatsIncludedJob?.cancel()
        additionalVolumesJob?.cancel()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // whats included fragment view
        // - recycler view and labels
        mWhatsIncludedLabel = view.findViewById(R.id.whats_included_text)
        whatsIncludedRecyclerView = view.findViewById(R.id.whats_included_recycler_view)
        whatsIncludedRecyclerView.layoutManager = LinearLayoutManager(context)
        whatsIncludedRecyclerView.adapter = mStoreListAdapter
        mAdditionalVolumesLayout = view.findViewById(R.id.additional_volumes_layout)
        // Starts hidden until additionalVolumes reports a positive count.
        mAdditionalVolumesLayout.visibility = View.GONE
        // A tap anywhere on the row opens the volume list.
        mAdditionalVolumesLayout.setOnClickListener { viewAllVolumes() }
        mAdditionalVolumesLabel = view.findViewById(R.id.additional_volumes_text)
        // The outer section view, which loadFinished hides when nothing is included.
        whatsIncludedFragmentView = view.findViewById(R.id.whats_included_fragment)
    }
}
