/*
 * Describes the three tabs of the book set screen. Each tab has a route string, a string resource
 * for its title and a tab index, and the companion maps indexes back to tab objects.
 * getTabFromTabIndex does an exact lookup that can fail. getValidSavedTabFromTabIndex does a
 * lookup that always returns a tab. The two list functions give the tab sets with and without the
 * upgrades tab.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.navigation

import androidx.annotation.StringRes
import quabevio.melvovio.R

sealed class SplitLibraryBookSetMainScreenRoutes(
    val route: String,
    @StringRes val screenName: Int,
    val tabIndex: Int
) {
    data object CloudScreen : SplitLibraryBookSetMainScreenRoutes(
        "split_library_book_set_cloud_screen",
        R.string.library_filter_cloud,
        0
    )

    data object DeviceScreen : SplitLibraryBookSetMainScreenRoutes(
        "split_library_book_set_device_screen",
        R.string.library_filter_device,
        1
    )

    data object UpgradesScreen : SplitLibraryBookSetMainScreenRoutes(
        "split_library_book_set_upgrades_screen",
        R.string.library_upgrades_total,
        2
    )

    companion object {
        /**
         * Returns null for any index other than 0, 1 or 2, such as -1 or 3, so callers must handle
         * a missing tab.
         */
        fun getTabFromTabIndex(tabIndex: Int): SplitLibraryBookSetMainScreenRoutes? {
            return when (tabIndex) {
                CloudScreen.tabIndex -> {
                    CloudScreen
                }

                DeviceScreen.tabIndex -> {
                    DeviceScreen
                }

                UpgradesScreen.tabIndex -> {
                    UpgradesScreen
                }

                else -> {
                    null
                }
            }
        }

        // The upgrades tab is never restored from a saved index; it falls back to the cloud tab.
        fun getValidSavedTabFromTabIndex(tabIndex: Int): SplitLibraryBookSetMainScreenRoutes {
            return when (tabIndex) {
                CloudScreen.tabIndex -> {
                    CloudScreen
                }

                DeviceScreen.tabIndex -> {
                    DeviceScreen
                }

                UpgradesScreen.tabIndex -> {
                    CloudScreen
                }

                else -> {
                    // Any index other than 0, 1 or 2 also gives CloudScreen, so this lookup never
                    // returns null.
                    CloudScreen
                }
            }
        }

        /**
         * List order follows tabIndex 0, 1, 2, so each tab's position in the list equals its
         * tabIndex.
         */
        fun getTabScreensWithUpgradesTab() = listOf(
            CloudScreen, DeviceScreen, UpgradesScreen
        )

        /**
         * Keeps indexes 0 and 1 in order, so positions still equal tabIndex when the upgrades tab
         * is left out.
         */
        fun getTabScreensWithoutUpgradesTab() = listOf(
            CloudScreen, DeviceScreen
        )
    }
}
