package quabevio.melvovio.stylekit.css

import core.otFoundation.css.otStylesheet

/**
 * this class's purpose is to manage custom CSS rules and add them to the stylekit stylesheet
 */
class CustomizeCSSRulesManager {

    /**
     * Keyed by rule id, so adding under an existing key replaces the earlier rule.
     */
    private val rules = mutableMapOf<Long, CustomizeCSSRulesInterface>()

    /**
     * the stylesheet is not updated here; callers update it after adding new rules
     */
    fun addRule(cssRuleKey: CSSRuleKeysEnum, newRule: CustomizeCSSRulesInterface) {
        rules[cssRuleKey.id] = newRule
    }

    fun addRulesToStylesheet(stylesheet: otStylesheet) {
        // Rules are regenerated on every call, so they reflect current settings when the
        // stylesheet is built.
        rules.forEach { (_, rules) ->
            rules.generateCSSRules().forEach { rule ->
                stylesheet.AddRule(rule)
            }
        }
    }

    /**
     * the stylesheet is not updated here; callers update it after removing rules
     */
    fun removeRule(cssRuleKey: CSSRuleKeysEnum) {
        // Removing an absent key does nothing.
        rules.remove(cssRuleKey.id)
    }
}
