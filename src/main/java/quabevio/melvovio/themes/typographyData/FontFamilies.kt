/*
 * Declares the app's font families: two from packaged font resources, and three read as files from
 * the bundled assets through the application's AssetManager. Kotlin initializes all of this file's
 * top-level values together, in source order, the first time any one of them is read, so reading
 * even robotoFamily also loads the asset fonts. getTypographyPalette builds a QuabeVioTypography
 * whose default arguments read these families, which starts that initialization. When a family
 * lacks a requested weight or style, Compose picks the nearest declared face instead of failing.
 */
@file:JvmName("QuabeVioTypographyKt")

package quabevio.melvovio.themes.typographyData

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R

/**
 * Twelve faces: six weights, each upright and italic. There is no Medium, so under Compose's
 * CSS-style matching a Medium (500) request checks 500, finds nothing, and falls back to Normal
 * (400) rather than SemiBold.
 */
internal val sourceSansProFamily = FontFamily(
    Font(
        resId = R.font.source_sans_pro_black,
        weight = FontWeight.Black
    ),
    Font(
        resId = R.font.source_sans_pro_black_italic,
        weight = FontWeight.Black,
        style = FontStyle.Italic
    ),


    Font(
        resId = R.font.source_sans_pro_bold,
        weight = FontWeight.Bold
    ),
    Font(
        resId = R.font.source_sans_pro_bold_italic,
        weight = FontWeight.Bold,
        style = FontStyle.Italic
    ),

    Font(
        resId = R.font.source_sans_pro_extra_light,
        weight = FontWeight.ExtraLight
    ),
    Font(
        resId = R.font.source_sans_pro_extra_light_italic,
        weight = FontWeight.ExtraLight,
        style = FontStyle.Italic
    ),

    Font(
        resId = R.font.source_sans_pro_italic,
        weight = FontWeight.Normal,
        style = FontStyle.Italic
    ),
    Font(
        resId = R.font.source_sans_pro_light,
        weight = FontWeight.Light
    ),
    Font(
        resId = R.font.source_sans_pro_light_italic,
        weight = FontWeight.Light,
        style = FontStyle.Italic
    ),


    Font(
        resId = R.font.source_sans_pro_regular,
        weight = FontWeight.Normal
    ),

    Font(
        resId = R.font.source_sans_pro_semibold,
        weight = FontWeight.SemiBold
    ),
    Font(
        resId = R.font.source_sans_pro_semibold_italic,
        weight = FontWeight.SemiBold,
        style = FontStyle.Italic
    ),
)

/**
 * Thirteen faces, with no SemiBold and no upright ExtraLight. A SemiBold (600) request searches
 * heavier weights first and lands on Bold (700), while an upright ExtraLight (200) request
 * searches lighter weights first and lands on Thin (100).
 */
internal val robotoFamily = FontFamily(
    Font(
        resId = R.font.roboto_black,
        weight = FontWeight.Black
    ),
    Font(
        resId = R.font.roboto_black_italic,
        weight = FontWeight.Black,
        style = FontStyle.Italic
    ),

    Font(
        resId = R.font.roboto_bold,
        weight = FontWeight.Bold
    ),
    Font(
        resId = R.font.roboto_bold_italic,
        weight = FontWeight.Bold,
        style = FontStyle.Italic
    ),

    // The light italic face is reused for extra light italic
    Font(
        resId = R.font.roboto_light_italic,
        weight = FontWeight.ExtraLight,
        style = FontStyle.Italic
    ),
    Font(
        resId = R.font.roboto_italic,
        weight = FontWeight.Normal,
        style = FontStyle.Italic
    ),
    Font(
        resId = R.font.roboto_light,
        weight = FontWeight.Light
    ),
    Font(
        resId = R.font.roboto_light_italic,
        weight = FontWeight.Light,
        style = FontStyle.Italic
    ),

    Font(
        resId = R.font.roboto_regular,
        weight = FontWeight.Normal
    ),

    Font(
        resId = R.font.roboto_medium,
        weight = FontWeight.Medium
    ),
    Font(
        resId = R.font.roboto_medium_italic,
        weight = FontWeight.Medium,
        style = FontStyle.Italic
    ),

    Font(
        resId = R.font.roboto_thin,
        weight = FontWeight.Thin
    ),

    Font(
        resId = R.font.roboto_thin_italic,
        weight = FontWeight.Thin,
        style = FontStyle.Italic
    ),
)

/**
 * These families load from bundled assets through the application instance, so
 * QuabeVioApplication must already be created when this file's top-level values are first
 * initialized, or startup fails here.
 */
internal val openDyslexicFamily = FontFamily(Font("bundled/engine/fonts/OpenDyslexic-Regular.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Normal, FontStyle.Normal),
    Font("bundled/engine/fonts/OpenDyslexic-Italic.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Normal, FontStyle.Italic),
    Font("bundled/engine/fonts/OpenDyslexic-BoldItalic.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Bold, FontStyle.Italic),
    Font("bundled/engine/fonts/OpenDyslexic-Bold.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Bold, FontStyle.Normal))

/**
 * Only Normal and Bold, each upright and italic. A Light (300) request finds nothing at or below
 * 300 and rises to Normal, and a SemiBold (600) request rises to Bold.
 */
internal val notoSerifFamily = FontFamily(Font("bundled/engine/fonts/NotoSerif-Regular.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Normal, FontStyle.Normal),
    Font("bundled/engine/fonts/NotoSerif-Italic.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Normal, FontStyle.Italic),
    Font("bundled/engine/fonts/NotoSerif-BoldItalic.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Bold, FontStyle.Italic),
    Font("bundled/engine/fonts/NotoSerif-Bold.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Bold, FontStyle.Normal))

/**
 * No bold italic face is declared, so a bold italic request keeps the italic style and matches the
 * regular italic file, the only italic face here.
 */
internal val cardoFamily = FontFamily(Font("bundled/engine/fonts/CardoRegular.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Normal, FontStyle.Normal),
    Font("bundled/engine/fonts/CardoItalic.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Normal, FontStyle.Italic),
    Font("bundled/engine/fonts/CardoBold.ttf", QuabeVioApplication.getInstance().assets, FontWeight.Bold, FontStyle.Normal))


/**
 * Builds a new QuabeVioTypography with all defaults on each call; the font families inside are the
 * shared top-level instances, while the Material Typography is constructed fresh each time.
 */
fun getTypographyPalette(): QuabeVioTypography {
    return QuabeVioTypography()
}
