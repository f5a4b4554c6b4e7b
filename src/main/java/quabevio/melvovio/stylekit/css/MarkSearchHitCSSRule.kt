/*
 * Produces the bold rule for search-hit highlights in the reading view, colored from app resources
 * according to the current reading-mode theme.
 */
package quabevio.melvovio.stylekit.css

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import quabevio.melvovio.R
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils
import core.otFoundation.css.otCSSRule

class MarkSearchHitCSSRule(private val context: Context): CustomizeCSSRulesInterface {

    /**
     * With alpha the full 32-bit color is written as eight hex digits in RGBA order; without it
     * the alpha byte is masked off, e.g. 0xff336699 becomes #336699.
     */
    private fun getHexStringFromColor(context: Context, @ColorRes res: Int, alpha: Boolean): String {
        if (alpha) {
            val color = ContextCompat.getColor(context, res)
            // Moves the alpha from the top byte to the bottom: ARGB 0x80112233 shifts to
            // 0x11223300, the top byte 0x80 is appended, and the result is #11223380.
            return "#%08x".format((color shl 8) or (color ushr 24))
        } else {
            return "#%06x".format(ContextCompat.getColor(context, res) and 0xffffff)
        }
    }

    override fun generateCSSRules(): Iterable<otCSSRule> {
        val markSearchHitRule = otCSSRule("mark.searchHit")
        // A null reading mode, or a theme not listed, falls to the else branch and leaves only the
        // bold weight.
        with(ReadingModeUtils.getInstance().readingMode?.value) {
            when(this) {
                ReadingModeThemeEnum.CLASSIC_THEME -> {
                    markSearchHitRule.SetProperty("color", getHexStringFromColor(context, R.color.olive_tree_green, alpha = false))
                }
                ReadingModeThemeEnum.DEFAULT_THEME -> {
                    markSearchHitRule.SetProperty("color", getHexStringFromColor(context, R.color.otAccentColor, alpha = false))
                }
                // Only the night theme sets a background, and it is the only color that keeps its
                // alpha; the black theme reuses the night hyperlink color for text.
                ReadingModeThemeEnum.NIGHT_THEME -> {
                    markSearchHitRule.SetProperty("background", getHexStringFromColor(context, R.color.readingViewBackgroundSearchHit_night, alpha = true))
                    markSearchHitRule.SetProperty("color",getHexStringFromColor(context, R.color.readingViewHyperlinkColor_night, alpha = false))
                }
                ReadingModeThemeEnum.BLACK_THEME -> {
                    markSearchHitRule.SetProperty("color",getHexStringFromColor(context, R.color.readingViewHyperlinkColor_night, alpha = false))
                }
                else -> {
                    // NO-OP
                }
            }
        }
        // Set after the theme branch, so bold applies whatever the theme.
        markSearchHitRule.SetProperty("font-weight", "bold")

        return setOf(markSearchHitRule)
    }
}
