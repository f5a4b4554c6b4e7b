/*
 * Bundles three Compose colors, one each for day, night and black modes.
 */
package quabevio.melvovio.themes.colorData

import androidx.compose.ui.graphics.Color

data class DisplaySettingsColors(
    val dayModeColor: Color,
    val nightModeColor: Color,
    val blackModeColor: Color
)
