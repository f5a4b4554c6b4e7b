/*
 * Lists the places a subscription purchase can start from, each with a numeric id, a location key
 * matching the JSON names in SubscriptionLocations and a buySource string. The companion turns a
 * buySource string or an id back into a constant and returns UNKNOWN for anything it cannot match.
 */
package quabevio.melvovio.fragments.subscriptions.data

enum class SubscriptionLocationsEnum(
    val id: Int,
    val location: String,
    val buySource: String
) {
    RESOURCE_GUIDE(0, "resource_guide", "resource_guide"),
    STORE_HOME(1, "store_home", "store_home"),
    ACCOUNT_DETAILS(2, "account_details", "account_details"),
    /**
     * buySource can differ from location, as with "library" versus "library_bar", so buySource
     * lookups must not use the location text.
     */
    LIBRARY_BAR(3, "library_bar", "library"),
    MAIN_MENU(4, "main_menu", "burger_menu"),
    RECOMMENDED(5, "recommended", "recommended"),
    FIRST_RUN(6, "first_run", "first_run"),
    PRODUCT_DETAIL(7, "product_detail", "store_product_detail"),
    URL(8, "url", "url"),
    EXPIRATION_WARNING(9, "expiration_warning", "expiration_warning"),
    UNKNOWN(10, "unknown", "unknown");

    companion object {

        /**
         * Maps a buySource string (case-insensitive) back to its enum value,
         * falling back to UNKNOWN when nothing matches.
         */
        fun getEnumFromBuySourceString(location: String?): SubscriptionLocationsEnum {
            // Both sides are lowercased, so "Burger_Menu" resolves to MAIN_MENU. A null input
            // makes the subject null, which matches no branch and gives UNKNOWN.
            return when(location?.lowercase()) {
                RESOURCE_GUIDE.buySource.lowercase() -> RESOURCE_GUIDE
                STORE_HOME.buySource.lowercase() -> STORE_HOME
                ACCOUNT_DETAILS.buySource.lowercase() -> ACCOUNT_DETAILS
                LIBRARY_BAR.buySource.lowercase() -> LIBRARY_BAR
                MAIN_MENU.buySource.lowercase() -> MAIN_MENU
                RECOMMENDED.buySource.lowercase() -> RECOMMENDED
                FIRST_RUN.buySource.lowercase() -> FIRST_RUN
                PRODUCT_DETAIL.buySource.lowercase() -> PRODUCT_DETAIL
                URL.buySource.lowercase() -> URL
                EXPIRATION_WARNING.buySource.lowercase() -> EXPIRATION_WARNING
                else -> UNKNOWN
            }
        }

        /**
         * Ids 0 through 9 map to their constants, while 10, negative values and anything larger
         * all return UNKNOWN.
         */
        fun getEnumFromId(id: Int): SubscriptionLocationsEnum {
            return when(id) {
                RESOURCE_GUIDE.id -> RESOURCE_GUIDE
                STORE_HOME.id -> STORE_HOME
                ACCOUNT_DETAILS.id -> ACCOUNT_DETAILS
                LIBRARY_BAR.id -> LIBRARY_BAR
                MAIN_MENU.id -> MAIN_MENU
                RECOMMENDED.id -> RECOMMENDED
                FIRST_RUN.id -> FIRST_RUN
                PRODUCT_DETAIL.id -> PRODUCT_DETAIL
                URL.id -> URL
                EXPIRATION_WARNING.id -> EXPIRATION_WARNING
                else -> UNKNOWN
            }
        }
    }
}
