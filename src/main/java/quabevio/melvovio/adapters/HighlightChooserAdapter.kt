/*
 * Shows Highlight entries in a RecyclerView, with each row painting its color swatch and showing
 * its title. Row taps are passed to the Callback. The list starts empty and is replaced as a whole
 * through swapList, which makes every row rebind.
 */
package quabevio.melvovio.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class HighlightChooserAdapter(var mCallback: Callback) :
    RecyclerView.Adapter<HighlightChooserAdapter.ViewHolder>() {

    var mDataset: List<Highlight> = ArrayList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val titleView: TextView = view.findViewById(R.id.title_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_highlight, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mDataset[position].let { highlight ->
            holder.imageView.setBackgroundColor(highlight.color)
            holder.titleView.text = highlight.title
            // The listener captures this row's highlight, so it is set again on every bind to
            // match whatever item a recycled view now shows.
            holder.itemView.setOnClickListener {
                mCallback.highlightClicked(highlight)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    fun swapList(list: List<Highlight>) {
        mDataset = list
        // Refreshes every row, since no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }

    interface Callback {
        fun highlightClicked(highlight: Highlight)
    }
}
