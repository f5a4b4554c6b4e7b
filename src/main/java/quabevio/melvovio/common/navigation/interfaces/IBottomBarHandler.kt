package quabevio.melvovio.common.navigation.interfaces

import quabevio.melvovio.common.navigation.models.BottomBarTab

/**
 * Receives bottom bar tab selections.
 */
interface IBottomBarHandler {
    /**
     * @param newTab is a new tab
     */
    fun onTabChanged(newTab: BottomBarTab, shouldLog: Boolean)
}
