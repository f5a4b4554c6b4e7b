/*
 * Holds five Compose colors for store nav bar icons, background and badge, with the same fields as
 * ComposeBottomBarColors.
 */
package quabevio.melvovio.themes.colorData

import androidx.compose.ui.graphics.Color

data class StoreNavBarColors(
    val iconUnselectedColor: Color,
    val iconSelectedColor: Color,
    val backgroundColor: Color,
    val badgeColor: Color,
    val badgeTextColor: Color
)
