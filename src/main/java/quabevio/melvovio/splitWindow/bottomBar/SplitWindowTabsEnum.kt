package quabevio.melvovio.splitWindow.bottomBar

import quabevio.melvovio.common.navigation.interfaces.ITabEnum

/**
 * The declaration order is the tab position, because position returns ordinal, so reordering
 * entries changes which tab each position maps to.
 */
enum class SplitWindowTabsEnum: ITabEnum {
    RESOURCE_GUIDE,
    PARALLEL,
    NOTES,
    LOOKUP;

    override val position: Int get() {
        return ordinal
    }

    companion object {
        /**
         * Any position outside 0..3 falls back to RESOURCE_GUIDE instead of throwing.
         */
        fun getTabFromPosition(pos: Int): SplitWindowTabsEnum {
            return when (pos) {
                RESOURCE_GUIDE.ordinal -> RESOURCE_GUIDE
                PARALLEL.ordinal -> PARALLEL
                NOTES.ordinal -> NOTES
                LOOKUP.ordinal -> LOOKUP
                else -> RESOURCE_GUIDE
            }
        }
    }
}
