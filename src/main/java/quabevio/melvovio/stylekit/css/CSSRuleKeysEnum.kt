package quabevio.melvovio.stylekit.css

/**
 * when adding a new CSS rule, add in CSS rule identifier.
 */
enum class CSSRuleKeysEnum(val id: Long){
    /**
     * Ids are used as map keys, so each entry needs a distinct value.
     */
    MARK_SEARCH_HIT(0),
    GREEK_FONT(1),
    ONE_COLUMN(2)
}
