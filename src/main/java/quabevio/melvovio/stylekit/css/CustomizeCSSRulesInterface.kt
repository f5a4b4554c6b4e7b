/*
 * Contract for objects that produce one or more CSS rules for a stylesheet.
 */
package quabevio.melvovio.stylekit.css

import core.otFoundation.css.otCSSRule

interface CustomizeCSSRulesInterface {
    fun generateCSSRules(): Iterable<otCSSRule>
}
