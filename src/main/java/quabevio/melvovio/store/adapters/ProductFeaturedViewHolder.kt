/*
 * Looks up a featured card's price container and its three price text views once at creation, so
 * binding can switch them without repeated findViewById calls.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import quabevio.melvovio.R

class ProductFeaturedViewHolder(view: View) : FeaturedProductViewHolder(view) {
    val priceButtonsContainer: FrameLayout = view.findViewById(R.id.price_buttons_container)
    val priceTextNoStrikethrough: TextView = view.findViewById(R.id.price_text_no_strikethrough)
    val priceTextStrikethrough: TextView = view.findViewById(R.id.price_text_strikethrough)
    val priceText: TextView = view.findViewById(R.id.price_text)
}
