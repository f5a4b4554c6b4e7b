/*
 * Holds the views of one store_wishlist_item row, found once when the holder is created so that
 * each bind reuses them. Each cast throws at construction if the id is missing from the layout or
 * names a different kind of view.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import quabevio.melvovio.R

class StoreProductViewHolder : ProductViewHolder {
    val blurredView: ImageView =
        itemView.findViewById<View>(R.id.blurred_cover_view) as ImageView
    val subTitle: TextView = itemView.findViewById<View>(R.id.sub_title) as TextView
    val listPrice: TextView = itemView.findViewById<View>(R.id.list_price) as TextView
    val infoButton: Button = itemView.findViewById<View>(R.id.info_button) as Button
    val buyButton: Button = itemView.findViewById<View>(R.id.buy_button) as Button
    val saleLabel: TextView = itemView.findViewById<View>(R.id.sale_label) as TextView

    constructor(itemView: View) : super(itemView)
}
