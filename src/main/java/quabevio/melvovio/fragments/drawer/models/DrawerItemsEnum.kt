/*
 * Lists the drawer entries and converts some of them to and from integer annotation type codes.
 */
package quabevio.melvovio.fragments.drawer.models

enum class DrawerItemsEnum {
    RIBBON,
    HISTORY,
    NOTES,
    HIGHLIGHTS,
    BOOKMARKS,
    TAGS,
    RATE_US,
    MESSAGES,
    STORE,
    VOTD,
    SUBSCRIPTION,
    HELP,
    UNKNOWN,
    ;

    companion object {
        
        /**
         * RIBBON, NOTES, HIGHLIGHTS and BOOKMARKS each get a single-bit code, and items with no
         * case here return 0.
         */
        fun getAnnotationTypeFromDrawerItem(drawerItems: DrawerItemsEnum): Int {
            return when (drawerItems) {
                RIBBON -> 0x1000
                NOTES -> 0x0001
                HIGHLIGHTS -> 0x0010
                BOOKMARKS -> 0x0100
                // Evaluates to 0x0111, the NOTES, HIGHLIGHTS and BOOKMARKS bits combined.
                TAGS -> 0x0110 or 0x0001
                else -> 0
            }
        }

        /**
         * Matches exact values only, so 0 or a partial mix such as 0x0011 gives UNKNOWN.
         */
        fun getDrawerItemFromOtAnnotationType(type: Int): DrawerItemsEnum {
            return when(type) {
                0x1000 -> RIBBON
                0x0001 -> NOTES
                0x0010 -> HIGHLIGHTS
                0x0100 -> BOOKMARKS
                0x0110 or 0x0001 -> TAGS
                else -> UNKNOWN
            }
        }
    }
}
