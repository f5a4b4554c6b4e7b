/*
 * Looks up the search and match TextViews once, when the holder is built, so each later bind can
 * reuse them without calling findViewById.
 */
package quabevio.melvovio.fragments.search.viewHolders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

class ExampleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val searchText: TextView = view.findViewById<TextView>(R.id.the_search)
    val match: TextView = view.findViewById<TextView>(R.id.matches)
}
