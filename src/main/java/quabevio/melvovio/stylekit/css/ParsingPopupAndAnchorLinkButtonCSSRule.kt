/*
 * Applies a given font family to link buttons inside the parsing popup; GreekFontCSSRule passes
 * its chosen Greek font here.
 */
package quabevio.melvovio.stylekit.css

import core.otFoundation.css.otCSSRule

class ParsingPopupAndAnchorLinkButtonCSSRule(private val font: String): CustomizeCSSRulesInterface {
    override fun generateCSSRules(): Iterable<otCSSRule> {
        val parsingHeaderRule = otCSSRule(" .parsing-popup a.link_button")
        parsingHeaderRule.SetProperty("font-family", font)
        return setOf(parsingHeaderRule)
    }
}
