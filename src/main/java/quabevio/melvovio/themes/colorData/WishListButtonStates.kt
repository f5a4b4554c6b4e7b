/*
 * Holds three Compose colors for a wish list button's two states and its border.
 */
package quabevio.melvovio.themes.colorData

import androidx.compose.ui.graphics.Color

data class WishListButtonStates(
    val addToWishListColor: Color,
    val onWishListColor: Color,
    val onWishListBorderColor: Color
)
