/*
 * Looks up the row's cover view, subtitle, list price and two buttons once at construction, so
 * each bind in StoreRecommendedAdapter sets them without searching the view again.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import quabevio.melvovio.R

class StoreRecommendedViewHolder(view: View) : RecommendedViewHolder(view) {
    val blurredView : ImageView
    val subTitle : TextView
    val listPrice : TextView
    val infoButton : Button
    val buyButton : Button
    init {
        blurredView = view.findViewById(R.id.blurred_cover_view)
        subTitle = view.findViewById(R.id.sub_title)
        listPrice = view.findViewById(R.id.list_price)
        infoButton = view.findViewById(R.id.info_button)
        buyButton = view.findViewById(R.id.buy_button)
    }
}
