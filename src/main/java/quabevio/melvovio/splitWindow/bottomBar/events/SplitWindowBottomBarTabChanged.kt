/*
 * Data class with one mutable property holding any ITabEnum value as the tab.
 */
package quabevio.melvovio.splitWindow.bottomBar.events

import quabevio.melvovio.common.navigation.interfaces.ITabEnum

data class SplitWindowBottomBarTabChanged(var tabPosition: ITabEnum)
