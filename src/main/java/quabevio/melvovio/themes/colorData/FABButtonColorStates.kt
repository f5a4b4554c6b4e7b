/*
 * Pairs two Compose colors for a button: one unpressed, one pressed.
 */
package quabevio.melvovio.themes.colorData

import androidx.compose.ui.graphics.Color

data class FABButtonColorStates(
    val notPressed: Color,
    val pressed: Color,
)
