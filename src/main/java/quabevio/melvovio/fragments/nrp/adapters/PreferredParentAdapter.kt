/*
 * Shows a vertical list of NamedGroup sections, each with an optional title and a nested
 * RecyclerView driven by its own PreferredChildAdapter. The child adapters are created once in the
 * constructor, one per group, and looked up by position, so dataSet must keep its size after
 * construction. The parent registers itself as the callback of every child. A tap in any section
 * therefore comes here first: the item is marked selected, the outer callback is told, and items
 * are deselected in every group. Every child is then redrawn. Position 1 gets its own layout and
 * view pool, and is hidden when its group is empty.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.AudioStoreLink
import quabevio.melvovio.fragments.nrp.data.NamedGroup
import quabevio.melvovio.fragments.nrp.data.PreferredBible

class PreferredParentAdapter(
    private val dataSet: List<NamedGroup>,
    private val callback: PreferredChildAdapter.Callback
) : RecyclerView.Adapter<PreferredParentAdapter.PreferredParentViewHolder>(),
    PreferredChildAdapter.Callback {

    class PreferredParentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        val titleView: TextView? = view.findViewById(R.id.title_view)
    }

    /**
     * Filled in dataSet order, so adapters[position] always pairs with dataSet[position] in
     * onBindViewHolder.
     */
    private val adapters = java.util.ArrayList<PreferredChildAdapter>(dataSet.size)
    /**
     * Holds the child rows of DEFAULT sections, while preferredPool serves the PREFERRED section,
     * so recycled child holders are only shared between nested lists of the same type.
     */
    private val defaultPool = RecyclerView.RecycledViewPool()
    private val preferredPool = RecyclerView.RecycledViewPool()

    init {
        for (i in 0 until dataSet.size) {
            adapters.add(PreferredChildAdapter(this))
        }
    }

    override fun onBindViewHolder(holder: PreferredParentViewHolder, position: Int) {
        val adapter = adapters[position]
        val item = dataSet[position]

        // Done on every bind because a recycled outer holder may last have shown a different
        // group.
        adapter.swapList(item.products)
        holder.recyclerView.adapter = adapter
        holder.titleView?.text = item.title

        //if it is the 2nd one and we have no preferred set it to gone.
        var visibility = View.VISIBLE
        if (getItemViewType(position) == 1 && item.products.isEmpty()) {
            visibility = View.GONE
        }

        // All three views are set on every bind, which brings back to VISIBLE any holder that an
        // earlier bind left GONE.
        holder.recyclerView.visibility = visibility
        holder.titleView?.visibility = visibility
        holder.itemView.visibility = visibility
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferredParentViewHolder {

        // The else branch is never reached, because getItemViewType returns only DEFAULT or
        // PREFERRED.
        val layoutId = when (viewType) {
            DEFAULT -> R.layout.recycler_view
            PREFERRED -> R.layout.recycler_view_preferred_resources
            else -> R.layout.recycler_view
        }

        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        val holder = PreferredParentViewHolder(view)
        // The pool and layout manager are set once when the holder is created, which is enough
        // because a holder's viewType never changes.
        setupRecyclerView(viewType, holder.recyclerView)
        return holder
    }

    private fun setupRecyclerView(viewType: Int, recyclerView: RecyclerView) {
        if (viewType == DEFAULT) {
            recyclerView.setRecycledViewPool(defaultPool)
        } else {
            recyclerView.setRecycledViewPool(preferredPool)
        }

        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context, RecyclerView.VERTICAL, false
        )
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        // POSITION_PREFERRED and PREFERRED are both 1, but one is a position and the other is a
        // view-type code.
        val viewType: Int = if (position == POSITION_PREFERRED) {
            PREFERRED
        } else {
            DEFAULT
        }
        return viewType
    }

    override fun onItemClicked(adapter: PreferredChildAdapter, preferredBible: PreferredBible) {
        // An AudioStoreLink is never flagged as selected here; the outer callback runs before the
        // loop below, so at that moment other items may still be flagged.
        if (preferredBible !is AudioStoreLink) preferredBible.isSelected = true

        callback.onItemClicked(adapter, preferredBible)


        //Only one is selected at a time
        for (preferredParent: NamedGroup in dataSet) {
            // Compared with equals, so tapping B in group 0 clears an earlier selection A in group
            // 2, while B and anything equal to it keep their flag.
            for (prefered: PreferredBible in preferredParent.products) {
                if (prefered != preferredBible) {
                    prefered.isSelected = false
                }
            }
        }
        // Every child is refreshed, not only the one tapped, because the cleared item may sit in
        // another group's list.
        for (childAdapter: PreferredChildAdapter in adapters) {
            childAdapter.notifyDataSetChanged()
        }
    }

}

/**
 * The only position that uses the PREFERRED layout and pool, and the only one hidden when its
 * group has no products.
 */
private const val POSITION_PREFERRED = 1
const val DEFAULT = 0
const val PREFERRED = 1
