/*
 * Shows the products recommended for one product in a grid footer and handles taps on them. The
 * host creates it, usually with a parent OTFragment, and then calls loadFinished with a
 * ProductDetail, which keeps the detail and passes its recommended list to the adapter. The
 * adapter calls back into itemClicked, itemBuyClicked and openBook. itemClicked needs a parent
 * fragment, a loaded detail and a network connection before it pushes a ProductFragment.
 * itemBuyClicked posts a purchase event on the EventBus, and openBook opens the product's library
 * document according to its type.
 */
package quabevio.melvovio.store.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.OTFragmentContainerInterface
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.adapters.ProductRecommendedAdapter
import quabevio.melvovio.store.adapters.RecommendedAdapter
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.util.StoreUtils
import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus
import org.greenrobot.eventbus.EventBus
import unnamed.CodeIdTable

/**
 * Footer listing the products recommended for a product, laid out in a grid whose column
 * count follows the width of the list.
 */
class RecommendedFooterFragment : Fragment, RecommendedAdapter.Callback {

    /**
     * Leaves mParentFragment null, and the framework uses this constructor when it recreates the
     * fragment, so itemClicked then returns without navigating.
     */
    constructor()

    constructor(parentFragment: OTFragment) {
        mParentFragment = parentFragment
    }

    private var mProductDetail: ProductDetail? = null
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Built at construction with this fragment as its callback, so it exists independently of the
     * view.
     */
    private val mRecommendedAdapter: RecommendedAdapter = ProductRecommendedAdapter(this, null, true)

    /** to determine how to navigate */
    private var mParentFragment: OTFragment? = null

    private fun launchAudioBook(productId: Long) {
        // The !! throws if the fragment is not attached to an activity when the player is
        // launched.
        AudioPlayerFragment.launchProduct(activity!!, productId, source = "recommended_footer")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recommended_footer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mRecyclerView = view.findViewById(R.id.recycler_view)
        mRecyclerView.adapter = mRecommendedAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // The grid layout manager is set here, not directly, because the list width is 0 until the
        // first layout pass.
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // The listener removes itself on its first call, so the column count is computed
                // once and later width changes keep the first span count.
                v.removeOnLayoutChangeListener(this)
                val spans = StoreUtils.computeColumns(mRecyclerView.width)
                mRecyclerView.layoutManager = GridLayoutManager(context, spans)
            }
        })
    }

    /**
     * Keeps the detail so that itemClicked can proceed, and replaces the adapter's items with the
     * recommended list.
     */
    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        val recommended = productDetail.recommended
        mRecommendedAdapter.swapList(recommended)
    }

    /** RecommendedAdapter.Callback **/

    override fun itemClicked(element: Element) {
        // A tap does nothing without a parent fragment and its container, or before loadFinished
        // has stored a detail.
        val currentActivity = mParentFragment ?: return
        val container: OTFragmentContainerInterface = currentActivity?.container ?: return
        if (mProductDetail == null) return
        otSessionStatus.Instance().LogStateForKeyAsBool(
            "did_use_product_to_product_recommendation",
            true
        )
        // The product id is appended to a fixed store path, so productId 42 gives a URL ending in
        // "/product/42".
        val pURL: String =
            "https://store.example/store/br5/app/in-app/android_phone/product/" + element.productId
        if (QuabeVioApplication.getInstance().networkConnected()) {
            val b = Bundle()
            b.putLong("ProductID", element.productId)
            b.putString("url", pURL)
            b.putString("Title", element.productName)
            b.putInt(FragmentTargetContainers.TargetKey, currentActivity.targetContainer)
            otSessionStatus.Instance().LogStateForKeyAsBool(
                "did_use_product_to_product_recommendation",
                true
            )
            b.putString("launch_source", "footer")
            // Pushes the product page onto the parent's container, with this fragment as the
            // caller.
            container.push(ProductFragment::class.java, b, this)
        } else {
            // When offline, only a short toast is shown and nothing is pushed.
            Toast.makeText(context, getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Unlike itemClicked, this needs neither a parent fragment nor a loaded detail. It records the
     * button source and posts the product id as a string for subscribers.
     */
    override fun itemBuyClicked(element: Element) {
        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "libraryRecommended")
        val event = ProductPurchaseEvent(element.productId.toString())
        EventBus.getDefault().post(event)
    }

    /**
     * Opens the library document of the given product: audio in the player, video in the
     * library, anything else in the main reader view.
     */
    override fun openBook(productId: Long) {
        // Converts the product code to a document id; if the library holds no such document,
        // nothing is opened.
        val guid = CodeIdTable.idForCode(productId)
        val record = otLibrary.getInstance().getDocument(guid) ?: return

        // 2 = audio, 7 = video
        if (record.documentType == 2) {
            launchAudioBook(productId)
        } else if (record.documentType == 7) {
            LibraryLauncher.launchLibrary(context, LibraryScreenRoutes.VideoScreen.withArgs(record.GetObjectId(), "store"))
        } else {
            BibleWebViewRepo.openDocumentInMainWebView(record, null)
        }
    }
}
