/*
 * Lists the store tabs and maps an integer index back to a tab.
 */
package quabevio.melvovio.store.util

enum class StoreTabs {
    HOME_TAB, CATEGORY_TAB, RECOMMENDED_TAB, WISHLIST_TAB, FEATURED_TAB, DOWNLOADS_TAB, UPDATES_TAB, MORE_TAB, ACCOUNT_TAB;

    companion object{
        /**
         * Compares the input with each constant's ordinal, so 5 gives DOWNLOADS_TAB. Values
         * outside 0..8, such as -1 or 9, fall back to HOME_TAB. Reordering the constants changes
         * which tab each stored number maps to.
         */
        fun fromInt(givenInt: Int) : StoreTabs{
            if (givenInt == HOME_TAB.ordinal) return HOME_TAB
            else if (givenInt == CATEGORY_TAB.ordinal) return CATEGORY_TAB
            else if (givenInt == RECOMMENDED_TAB.ordinal) return RECOMMENDED_TAB
            else if (givenInt == WISHLIST_TAB.ordinal) return WISHLIST_TAB
            else if (givenInt == FEATURED_TAB.ordinal) return FEATURED_TAB
            else if (givenInt == DOWNLOADS_TAB.ordinal) return DOWNLOADS_TAB
            else if (givenInt == UPDATES_TAB.ordinal) return UPDATES_TAB
            else if (givenInt == MORE_TAB.ordinal) return MORE_TAB
            else if (givenInt == ACCOUNT_TAB.ordinal) return ACCOUNT_TAB
            else return HOME_TAB
        }
    }
}
