/*
 * Shows the related products of a ProductDetail in a Compose view hosted inside an inflated
 * layout. The host calls loadFinished with the loaded detail, which asks the view model to load
 * the related list. While the fragment is started, it collects the view model's flow and shows or
 * hides the Compose view. Tapping a product pushes a ProductFragment onto the parent fragment's
 * container, or shows a toast when the network is down.
 */
package quabevio.melvovio.store.product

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
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.RelatedProduct
import quabevio.melvovio.store.viewModels.RelatedProductsViewModel
import quabevio.melvovio.store.views.RelatedProductsView
import quabevio.melvovio.themes.QuabeVioTheme

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RelatedProductsFragment : Fragment {

    private val mViewModel: RelatedProductsViewModel by viewModels()

    private lateinit var mParentFragment: OTFragment

    private lateinit var mComposeView: ComposeView
    
    private var mProductDetail: ProductDetail? = null
    private var relatedProductsJob: Job? = null

    constructor() : super()

    /**
     * mParentFragment is only set through this constructor; with the no-argument one,
     * openStoreProduct does nothing.
     */
    constructor(parentFragment: OTFragment) : super() {
        mParentFragment = parentFragment
    }

    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        // A null or empty related list never reaches the view model, so nothing new is loaded for
        // it.
        if (productDetail.related != null && productDetail.related.isNotEmpty()) {
            mViewModel.loadRelatedProducts(productDetail.related)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_related_products, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // Collection runs only between onStart and onStop; the job is kept so onStop can cancel
        // it, and each start launches a fresh collector. collectLatest drops work on an older list
        // when a newer one arrives.
        relatedProductsJob = lifecycleScope.launch {
            mViewModel.relatedProducts.collectLatest { related: List<RelatedProduct> ->
                val isEmpty = related.isEmpty()
                // Each non-empty list replaces the whole Compose content, while an empty one sets
                // GONE so the view takes no layout space.
                if (!isEmpty) {
                    mComposeView.visibility = View.VISIBLE
                    mComposeView.setContent {
                        QuabeVioTheme {
                            RelatedProductsView(related) { product ->
                                openStoreProduct(product)
                            }
                        }
                    }
                } else {
                    mComposeView.visibility = View.GONE
                }
            }
        }
    }
    
    override fun onStop() {
        relatedProductsJob?.cancel()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The collector started in onStart writes to this lateinit view, so it relies on
        // onViewCreated running first, as the fragment lifecycle orders.
        mComposeView = view.findViewById(R.id.compose_world)
    }

    fun openStoreProduct(relatedProduct: RelatedProduct?) {
        if (!::mParentFragment.isInitialized) return
        val currentContainer = mParentFragment.container
        if (currentContainer != null && relatedProduct != null) {
            // The connection is checked before navigating, so no ProductFragment is pushed while
            // offline.
            if (QuabeVioApplication.getInstance().networkConnected()) {
                val bundle = Bundle()
                bundle.putLong("ProductID", relatedProduct.productId)
                // The new fragment gets the tapped product's id under "ProductID" and the parent's
                // target container key.
                bundle.putInt(FragmentTargetContainers.TargetKey, mParentFragment.targetContainer)

                currentContainer.push(ProductFragment::class.java, bundle, this)
            } else {
                Toast.makeText(context,
                    getString(R.string.library_network_unavailable),
                    Toast.LENGTH_SHORT).show()
            }
        }
    }
}
