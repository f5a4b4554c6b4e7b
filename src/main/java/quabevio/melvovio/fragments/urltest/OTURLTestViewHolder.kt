/*
 * Keeps a RecyclerView row's text view, found once by the platform text1 id.
 */
package quabevio.melvovio.fragments.urltest

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

internal class OTURLTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val urlTextView: TextView = view.findViewById(android.R.id.text1)
}
