/*
 * Applies a given font family to the parsing popup's header as one rule; GreekFontCSSRule supplies
 * the Greek font.
 */
package quabevio.melvovio.stylekit.css

import core.otFoundation.css.otCSSRule

class ParsingPopupHeaderCSSRule(private val font: String): CustomizeCSSRulesInterface {

    override fun generateCSSRules(): Iterable<otCSSRule> {
        val parsingHeaderRule = otCSSRule(" .parsing-popup header")
        parsingHeaderRule.SetProperty("font-family", font)
        return setOf(parsingHeaderRule)
    }
}
