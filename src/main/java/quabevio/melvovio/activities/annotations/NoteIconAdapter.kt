/*
 * Shows icon entries in a RecyclerView, drawing each entry's drawable and showing its selection
 * background only when its selected flag is set. A tap on any item passes that entry to the
 * Callback, and the adapter never changes the flags itself.
 */
package quabevio.melvovio.activities.annotations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

class NoteIconAdapter(
        val list: List<Icon>,
        val callback: Callback
) : RecyclerView.Adapter<NoteIconAdapter.ViewHolder>() {

    /**
     * iconString is the name written back to the note when this entry is chosen.
     */
    class Icon(val resId: Int, val iconString: String, var selected: Boolean = false)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val icon = list[position]
        holder.imageView.setImageResource(icon.resId)
        /**
         * INVISIBLE keeps the background's layout space, so unselected items are laid out like
         * selected ones.
         */
        holder.selectedView.visibility = if (icon.selected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            callback.itemClicked(icon)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_note_icon, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val selectedView: View = view.findViewById(R.id.selected_background)
    }

    interface Callback {
        fun itemClicked(icon: Icon)
    }
}
