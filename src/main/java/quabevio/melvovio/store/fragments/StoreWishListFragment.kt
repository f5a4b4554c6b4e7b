/*
 * Shows the signed-in user's store wishlist, using a WishListViewModel held at activity scope.
 * onCreateView inflates the layout and attaches a StoreProductListAdapter that reports clicks back
 * through this fragment's Callback methods. It also observes three LiveData values: sign-in state
 * switches between the logged-in content and a sign-in prompt, the item list feeds the adapter and
 * the empty indicator, and the loading flag drives the progress bar. Tapping an item pushes a
 * product detail screen when online, and tapping buy posts a purchase event on the default
 * EventBus. openBook routes an owned product to the audio player, the video library screen or the
 * main reader, chosen by its document type.
 */
package quabevio.melvovio.store.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.events.LoginEventBus
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.store.adapters.ProductListAdapter
import quabevio.melvovio.store.adapters.StoreProductListAdapter
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.util.StoreTabs
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.store.viewModels.WishListViewModel
import quabevio.melvovio.util.NavUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper
import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus
import org.greenrobot.eventbus.EventBus
import unnamed.CodeIdTable

class StoreWishListFragment : OTFragment(), ProductListAdapter.Callback {
    private var mProgressBar: View? = null
    private var mContentContainer: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mEmptyIndicator: View? = null
    private var mAdapter: StoreProductListAdapter? = null
    private var mNotSignedInIndicator: View? = null
    private var mLoggedInContent: View? = null
    private var mBrowseStoreButton: Button? = null
    private var mCreateAccountButton: Button? = null

    /**
     * The activity is cast to Context without a null check, so this needs the fragment to be
     * attached.
     */
    private fun launchAudioBook(productId: Long) {
        AudioPlayerFragment.launchProduct(
            activity as Context,
            productId,
            null,
            "store_recommended",
            false
        )
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * Caps the content container at 600dp, converted to pixels for the screen density; narrower
     * containers keep their layout width. It only makes sense after a layout pass, because width
     * is zero before measuring.
     */
    private fun limitWidth() {
        val maxWidth = UIUtils.convertDpToPixels(600f).toInt()
        if (mContentContainer!!.width > maxWidth) {
            val layoutParams = mContentContainer!!.layoutParams
            layoutParams.width = maxWidth
            mContentContainer!!.layoutParams = layoutParams
        }
    }

    /**
     * Builds the product page URL by appending the numeric product id, and navigates only when the
     * network is connected; offline it shows a short toast instead.
     */
    override fun itemClicked(element: Product) {
        val huiUrl = "https://www.store.example/store/br5/app/in-app/android_phone/product/"
        val url = huiUrl + element.productId
        if (QuabeVioApplication.getInstance().networkConnected()) {
            // The bundle carries the id, URL, title, target container and window id that
            // ProductFragment is launched with.
            val args = Bundle()
            args.putLong("ProductID", element.productId)
            args.putString("url", url)
            args.putString("Title", element.title)
            args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
            args.putInt("WindowID", mTextEngineId)
            // Records the wishlist as the analytics source page before navigating.
            GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.WISHLIST)
            otSessionStatus.Instance()
                .LogStateForKeyAsString("store_button_source", "libraryRecommended")
            args.putString("launch_source", "wishlist")
            getContainer().push(ProductFragment::class.java, args, this)
        } else {
            Toast.makeText(context, getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Records the same analytics source as an item tap, then hands the purchase to whatever
     * subscribes to ProductPurchaseEvent on the default bus, passing the id as a string.
     */
    override fun itemBuyClicked(element: Product) {
        GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.WISHLIST)
        otSessionStatus.Instance()
            .LogStateForKeyAsString("store_button_source", "libraryRecommended")
        EventBus.getDefault().post(
            ProductPurchaseEvent(element.productId.toString())
        )
    }

    override fun openBook(productId: Long) {
        // Maps the product id to a library document code; if the library has no such document,
        // nothing happens.
        val productCode = CodeIdTable.idForCode(productId)
        val currentDoc = otLibrary.getInstance().getDocument(productCode) ?: return
        if (currentDoc.documentType == 2) {
            // audio book
            launchAudioBook(productCode)
        } else if (currentDoc.documentType == 7) {
            // video
            LibraryLauncher.launchLibrary(context, LibraryScreenRoutes.VideoScreen.withArgs(currentDoc.GetObjectId(), "store"))
        } else {
            // Any other document type opens in the main reader web view.
            BibleWebViewRepo.openDocumentInMainWebView(currentDoc, null)
        }
    }

    /**
     * Back pops this fragment off its container's stack.
     */
    override fun onBackPressed() {
        getContainer().pop()
    }

    override fun reset() {
    }

    /**
     * Acts only when hosted in a StoreHolderFragment, switching its store fragment to the home tab
     * by the tab's ordinal.
     */
    private fun onBrowseStoreClick(view: View) {
        if (container is StoreHolderFragment) {
            (container as StoreHolderFragment).storeFragment.ForceTab(StoreTabs.HOME_TAB.ordinal)
        }
    }

    /**
     * Shows the login screen only when hosted in a StoreHolderFragment; elsewhere the button does
     * nothing.
     */
    private fun onLoginClick(view: View) {
        if (container is StoreHolderFragment) {
            NavUtils.showLogin(requireContext(), true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Activity scope means the view model is shared with other fragments of the same activity
        // and outlives this fragment's view.
        val viewModel = ViewModelProvider(requireActivity()).get(
            WishListViewModel::class.java
        )
        // The matching unregister calls for these three buses are in onDestroy.
        EventBusLibrary.getDefault().register(this)
        LoginEventBus.getDefault().register(this)
        UXEventBus.getDefault().register(this)
        mRootView = inflater.inflate(R.layout.nux_library_wishlist_fragment, container, false)
        mContentContainer = mRootView.findViewById(R.id.content_container)
        mRecyclerView = mRootView.findViewById(R.id.recycler_view)
        mEmptyIndicator = mRootView.findViewById(R.id.empty_indicator)
        mNotSignedInIndicator = mRootView.findViewById(R.id.not_signed_in_indicator)
        mLoggedInContent = mRootView.findViewById(R.id.logged_in_content)
        mProgressBar = mRootView.findViewById(R.id.progress_bar)
        mBrowseStoreButton = mRootView.findViewById(R.id.browse_store_button)
        mCreateAccountButton = mRootView.findViewById(R.id.login_button)
        // The spinner shows from the start; the loading observer below hides it once loading
        // reports false.
        mProgressBar!!.visibility = View.VISIBLE
        // One-shot listener that removes itself on the first layout, when the recycler view and
        // container have real widths for the column count and the width cap.
        mRootView.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                mRootView.removeOnLayoutChangeListener(this)

                if (mAdapter != null) {
                    mRecyclerView?.layoutManager = LinearLayoutManager(getContext())
                } else {
                    // The grid's column count is derived from the recycler view's measured pixel
                    // width.
                    val spanCount = StoreUtils.computeColumns(mRecyclerView!!.width)
                    mRecyclerView?.layoutManager = GridLayoutManager(getContext(), spanCount)
                }
                limitWidth()
            }
        })
        mAdapter = StoreProductListAdapter(this)
        mRecyclerView?.adapter = mAdapter
        mTitle = "Wishlist"


        mBrowseStoreButton?.setOnClickListener { view -> onBrowseStoreClick(view) }
        mCreateAccountButton?.setOnClickListener { view -> onLoginClick(view) }

        val userIsSignedIn = viewModel.userIsSignedIn
        // Observers are tied to viewLifecycleOwner, so they stop delivering when the view is
        // destroyed.
        userIsSignedIn.observe(viewLifecycleOwner) { signedIn ->
            if (signedIn) {
                mLoggedInContent?.visibility = View.VISIBLE
                mNotSignedInIndicator?.visibility = View.GONE
            } else {
                mLoggedInContent?.visibility = View.GONE
                mNotSignedInIndicator?.visibility = View.VISIBLE
            }
        }
        viewModel.wishListItems.observe(viewLifecycleOwner) { data ->
            mEmptyIndicator?.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
            if (mAdapter != null) {
                mAdapter!!.swapList(data)
            }
        }

        viewModel.loadingWishListItems.observe(viewLifecycleOwner) { isLoading: Boolean -> mProgressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE }


        // The root view is wrapped in otFragmentViewWrapper, and the wrapper, not mRootView, is
        // what gets returned.
        val wrapper = otFragmentViewWrapper(requireContext(), this)
        wrapper.addView(mRootView)
        return wrapper
    }

    /**
     * Unregisters from the same three buses registered in onCreateView before the superclass
     * teardown.
     */
    override fun onDestroy() {
        EventBusLibrary.getDefault().unregister(this)
        LoginEventBus.getDefault().unregister(this)
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
