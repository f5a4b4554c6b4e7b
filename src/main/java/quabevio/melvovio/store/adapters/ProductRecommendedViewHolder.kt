/*
 * Holds the price controls of a recommended-product cell, looked up once by id so the adapter can
 * switch between single-price, struck-through and state-button displays.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import quabevio.melvovio.R

class ProductRecommendedViewHolder(view: View) : RecommendedViewHolder(view) {
    val priceButtonsContainer: FrameLayout = view.findViewById(R.id.price_buttons_container)
    val priceTextNoStrikethrough: TextView = view.findViewById(R.id.price_text_no_strikethrough)
    val priceTextStrikethrough: TextView = view.findViewById(R.id.price_text_strikethrough)
    val priceText: TextView = view.findViewById(R.id.price_text)
}
