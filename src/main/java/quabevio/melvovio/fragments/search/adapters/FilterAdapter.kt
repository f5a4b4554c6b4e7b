/*
 * Shows a list of names as plain TextViews, one per name, at 14 sp with 8 dp horizontal and 4 dp
 * vertical padding. The list is held in a var and changes only when swapList replaces it whole.
 */
package quabevio.melvovio.fragments.search.adapters

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The chips of the search's current filter: one per book name (or one for the whole Bible), in a
 * horizontal row.
 */
class FilterAdapter(private var mNames: List<String>) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val chip = TextView(context)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()
        chip.setPadding(padding, padding / 2, padding, padding / 2)
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        chip.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(chip)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = mNames[position]
    }

    override fun getItemCount(): Int = mNames.size

    /**
     * The caller's list is stored as given, not copied, and notifyDataSetChanged redraws every row
     * because no diff of old and new names is computed.
     */
    fun swapList(names: List<String>) {
        mNames = names
        notifyDataSetChanged()
    }

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
