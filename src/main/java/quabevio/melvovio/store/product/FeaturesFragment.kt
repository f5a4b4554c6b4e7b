/*
 * Lists a product's features in a RecyclerView and shows the heading label only when there is at
 * least one feature. The adapter exists from construction and is attached to the list in
 * onViewCreated. loadFinished swaps in the new list and toggles the label, and because the label
 * is lateinit it must be called after the view is created.
 */
package quabevio.melvovio.store.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.store.adapters.FeaturesAdapter
import quabevio.melvovio.store.data.ProductDetail

class FeaturesFragment : Fragment() {
    private lateinit var mFeaturesRecyclerView: RecyclerView
    private lateinit var mFeaturesLabel: TextView
    private var mProductDetail: ProductDetail? = null

    /**
     * Held as a field so loadFinished can swap data into the same adapter the RecyclerView already
     * uses.
     */
    private val mFeaturesAdapter = FeaturesAdapter()

    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        // A null feature list becomes empty, so the adapter is cleared instead of keeping stale
        // items.
        mFeaturesAdapter.swapList(productDetail.features ?: emptyList())
        // Shows the label for a non-empty list and hides it for an empty one; a null list skips
        // also and the run branch hides it.
        mProductDetail?.features?.also {
            if (it.isNotEmpty()) {
                mFeaturesLabel.visibility = View.VISIBLE
            } else {
                mFeaturesLabel.visibility = View.GONE
            }
        } ?: run {
            mFeaturesLabel.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_product_features, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mFeaturesLabel = view.findViewById(R.id.features_text)
        mFeaturesRecyclerView = view.findViewById(R.id.features_recycler_view)
        mFeaturesRecyclerView.layoutManager = LinearLayoutManager(context)
        mFeaturesRecyclerView.adapter = mFeaturesAdapter
    }
}
