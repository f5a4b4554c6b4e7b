/*
 * Looks up two TextViews from the item view once, at construction, so binding code can set their
 * text without searching the view again.
 */
package quabevio.melvovio.fragments.search.viewHolders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

class DescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val commandName: TextView = view.findViewById(R.id.command_name)
    val description: TextView = view.findViewById(R.id.description)
}
