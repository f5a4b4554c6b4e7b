/*
 * Holds five Compose shading colors, one per numbered section from section1 to section5.
 */
package quabevio.melvovio.themes.colorData

import androidx.compose.ui.graphics.Color

data class VerseChooserGridShadingColors(
    val section1: Color,
    val section2: Color,
    val section3: Color,
    val section4: Color,
    val section5: Color
)
