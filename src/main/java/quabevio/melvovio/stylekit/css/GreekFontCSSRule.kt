/*
 * Builds the CSS rules that set the font for Greek text in one reading window. It reads that
 * window's font setting, limits the face to Cardo or NotoSerif, and reuses the same family for the
 * parsing popup header and link buttons. No rules are returned when no font is stored.
 */
package quabevio.melvovio.stylekit.css

import core.otFoundation.css.otCSSRule
import unnamed.SettingsManager

class GreekFontCSSRule(private val mWindowType: Int): CustomizeCSSRulesInterface {

    override fun generateCSSRules(): Iterable<otCSSRule> {
        val greekFontRule = otCSSRule("body#pageRoot article .greek")

        // each reading window has its own Greek font setting
        val textFont = if (mWindowType == 1) {
            // Window type 1 and any unmatched type read the same setting.
            SettingsManager.getInstance().readFont(118, null )
        } else if (mWindowType == 2) {
            SettingsManager.getInstance().readFont(161, null)
        } else if (mWindowType == 3) {
            SettingsManager.getInstance().readFont(162, null)
        } else {
            SettingsManager.getInstance().readFont(118, null )
        }

        // The let block always returns, so the elvis branch runs only when readFont gives null;
        // the popup rules come first, then the Greek rule.
        textFont?.let {  font ->
            // only Cardo and NotoSerif are supported; anything else falls back to NotoSerif
            val fontFamily = if (font.face == "Cardo" || font.face == "NotoSerif") font.face else "NotoSerif"
            greekFontRule.SetProperty("font-family", fontFamily)

            val parsingPopupHeaderCssRule = ParsingPopupHeaderCSSRule(fontFamily)
            val parsingPopupAndAnchorLinkButtonCSSRule = ParsingPopupAndAnchorLinkButtonCSSRule(fontFamily)

            return buildList {
                addAll(parsingPopupHeaderCssRule.generateCSSRules())
                addAll(parsingPopupAndAnchorLinkButtonCSSRule.generateCSSRules())
                add(greekFontRule)
            }
        }?: return emptyList()
    }
}
