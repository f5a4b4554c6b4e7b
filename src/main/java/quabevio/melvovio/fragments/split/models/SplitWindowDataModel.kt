/*
 * Immutable split-window state: tab, open flag, and last positions per orientation.
 */
package quabevio.melvovio.fragments.split.models

data class SplitWindowDataModel(
    val tab: SplitWindowTabsEnum,
    val isOpen: Boolean,
    val lastPositionPortrait: Float,
    val lastPositionLandscape: Float
)
