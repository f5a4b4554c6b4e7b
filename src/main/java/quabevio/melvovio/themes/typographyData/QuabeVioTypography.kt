/*
 * Groups Material 3 text styles with the five font families; the defaults read the shared
 * families, so constructing it with no arguments initializes them, asset fonts included.
 */
package quabevio.melvovio.themes.typographyData

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontFamily

data class QuabeVioTypography(
    val materialTypography: Typography = Typography(),

    val sourceSansPro : FontFamily = sourceSansProFamily,
    val openDyslexic : FontFamily = openDyslexicFamily,
    val notoSerif : FontFamily = notoSerifFamily,
    val cardo : FontFamily = cardoFamily,
    val roboto : FontFamily = robotoFamily
)
