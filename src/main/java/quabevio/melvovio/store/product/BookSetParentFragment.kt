/*
 * Shows a card for the book set that a store product belongs to, and opens that set's store page
 * when the card is tapped. loadFinished passes the product's parent set id to the view model.
 * While the fragment is started, a coroutine collects the view model's detail flow and redraws the
 * Compose view for each value. openStoreProduct pushes a ProductFragment onto the parent
 * fragment's container, and openBook opens the document in the main web view or the audio player.
 * onViewCreated must set mComposeView before onStart starts collecting.
 */
package quabevio.melvovio.store.product

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.viewModels.BookSetParentViewModel
import quabevio.melvovio.store.views.BookSetParentView
import quabevio.melvovio.themes.QuabeVioTheme
import core.otBook.library.otLibrary
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.CodeIdTable

/**
 * When the fragment is built with no arguments, mParentFragment stays uninitialized, so openBook
 * and openStoreProduct return without doing anything.
 */
class BookSetParentFragment() : Fragment() {

    private val mViewModel: BookSetParentViewModel by viewModels()
    private lateinit var mParentFragment:OTFragment
    lateinit var mComposeView: ComposeView

    /**
     * Kept so onStop can cancel the collection; each onStart replaces it with a new job.
     */
    private var relatedProductsJob: Job? = null

    constructor(parentFragment: OTFragment) : this() {
        mParentFragment = parentFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book_set_parent, container, false)
    }

    override fun onStart() {
        super.onStart()

        // collectLatest cancels any unfinished block when a newer detail arrives, and setContent
        // replaces the whole composition each time.
        relatedProductsJob = lifecycleScope.launch {
            mViewModel.bookSetParentProductDetail.collectLatest { bookSetParentProductDetail ->
                mComposeView.setContent {
                    QuabeVioTheme() {
                        // A null detail draws only the theme wrapper, so no card shows until a
                        // detail has loaded.
                        if (bookSetParentProductDetail != null) {
                            val includedCount = bookSetParentProductDetail.included.size
                            BookSetParentView(
                                totalVolumesInSet = includedCount,
                                imageUrl = bookSetParentProductDetail.coverImageUrl,
                                title = bookSetParentProductDetail.title ?: "",
                                isAvailable = bookSetParentProductDetail.isAvailable,
                                price = bookSetParentProductDetail.ourPrice,
                                strikeoutPrice = mViewModel.strikeoutPrice.value,
                                showStrikeoutPrice = mViewModel.showStrikeoutPrice.value,
                                onProductPressed = { openStoreProduct(bookSetParentProductDetail) }
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onStop() {
        relatedProductsJob?.cancel()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This has to run before onStart, because the collector reads this lateinit field.
        mComposeView = view.findViewById(R.id.compose_world)
    }

    fun loadFinished(productDetail: ProductDetail) {
        val threads = productDetail.parentBookSet

        // Only a positive id starts a load; for zero or a negative value the card keeps whatever
        // it showed before.
        if (productDetail.parentBookSet > 0) {
            mViewModel.loadBookSetParentProductDetail(productDetail.parentBookSet)
        }
    }

    fun openBook(productDetail: ProductDetail?) {
        val activity = activity ?: return
        // fails fast when the fragment was created without a parent
        if (!::mParentFragment.isInitialized) return
        productDetail ?: return
        openDocument(activity, mParentFragment, productDetail)
    }

    fun openStoreProduct(productDetail:ProductDetail?){
        if (!::mParentFragment.isInitialized) return
        val container = mParentFragment.container
        container ?: return
        productDetail ?:return
        if( QuabeVioApplication.getInstance().networkConnected() ) {
            val bundle = Bundle()
            // The parent's target container is passed along with the id so the pushed
            // ProductFragment opens in the same container.
            bundle.putLong("ProductID", productDetail.productId)
            bundle.putInt(FragmentTargetContainers.TargetKey, mParentFragment.targetContainer)
            container.push(ProductFragment::class.java, bundle, this@BookSetParentFragment)
        }
        else{
            // When offline, nothing is pushed and the user only sees a short toast.
            Toast.makeText(context, getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show()
        }
    }

    private fun openDocument(activity:Activity, parentFragment:OTFragment, productDetail: ProductDetail) {
        // The back stack is cleared before the library lookup, so it is cleared even when the
        // lookup below returns null.
        OTFragmentActivity.clearBackStack()
        // For bundles the store id is mapped through CodeIdTable before the lookup, but the audio
        // launch below still receives the unmapped productDetail.productId.
        val productId = if (productDetail.isBundle) CodeIdTable.idForCode(productDetail.productId) else productDetail.productId
        // If the library has no document for the id, the method returns without opening anything.
        val product = otLibrary.getInstance().getDocument(productId) ?: return
        // document type 2 is played in the audio player
        if (product.documentType != 2) {
            BibleWebViewRepo.openDocumentInMainWebView(product, null)
        } else {
            AudioPlayerFragment.launchProduct(
                activity,
                productDetail.productId,
                null,
                "store_buy_button",
                false
            )
        }
    }
}
