/*
 * Gives each window context an Int id and maps an id back to its context. Any id that is not
 * listed, such as 0, 5 or a negative number, returns UNKNOWN.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

/**
 * Enum that should represent the Window/UI context the fragment is rendering in.
 */
enum class ContainingWindowEnum(val id: Int) {
    ACTIVITY(1),
    POPUP(2),
    SPLIT_WINDOW(3),
    BURGER_MENU(4),
    UNKNOWN(0);

    companion object {
        fun getContainingWindowEnumFromID(id: Int): ContainingWindowEnum {
            when(id) {
                ACTIVITY.id -> return ACTIVITY
                POPUP.id -> return POPUP
                SPLIT_WINDOW.id -> return SPLIT_WINDOW
                BURGER_MENU.id -> return BURGER_MENU
                else -> return UNKNOWN
            }
        }
    }
}
