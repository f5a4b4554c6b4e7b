/*
 * Sets the WebKit column count of the book content container only when the page root is marked
 * horizontal: one column for static content, two for anything else.
 */
package quabevio.melvovio.stylekit.css

import core.otFoundation.css.otCSSRule

class OneColumnCSSRule(private val isStaticContent: Boolean): CustomizeCSSRulesInterface {
    override fun generateCSSRules(): Iterable<otCSSRule> {
        val oneColumnRule = otCSSRule("#pageRoot[data-orientation='horizontal'] .bookContentContainer")
        if (isStaticContent) {
            oneColumnRule.SetProperty("-webkit-column-count", "1")
        } else {
            oneColumnRule.SetProperty("-webkit-column-count", "2")
        }
        return setOf(oneColumnRule)
    }
}
