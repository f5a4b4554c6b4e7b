/*
 * Shows each entry of the shared URLS array as one RecyclerView row built from
 * melvovio_url_test_item, and passes the tapped row's URL to the listener given at construction.
 */
package quabevio.melvovio.fragments.urltest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

internal class OTURLTestAdapter(
    private val clickListener: (url: String) -> Any
) : RecyclerView.Adapter<OTURLTestViewHolder>() {

    override fun onBindViewHolder(holder: OTURLTestViewHolder, position: Int) {
        val url = URLS[position]
        holder.urlTextView.text = url
        // The listener is set again on every bind, so a recycled holder reports the URL at its
        // current position.
        holder.itemView.setOnClickListener {
            clickListener(url)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OTURLTestViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.melvovio_url_test_item, parent, false)

        return OTURLTestViewHolder(view)
    }

    override fun getItemCount(): Int {
        return URLS.size
    }
}
