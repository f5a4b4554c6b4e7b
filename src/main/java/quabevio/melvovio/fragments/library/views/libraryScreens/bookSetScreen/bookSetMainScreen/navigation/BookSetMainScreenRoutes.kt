/*
 * Defines the tabs of a book set's main screen as route objects, each with a navigation route
 * string, a title string resource and a position index, plus lookups that build the tab list with
 * or without the upgrades tab and turn a stored index back into a route.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation

import androidx.annotation.StringRes
import quabevio.melvovio.R

/**
 * tabIndex equals each tab's position in both lists below, so Cloud at 0 and Device at 1 line up
 * whichever list is used.
 */
sealed class BookSetMainScreenRoutes(val route: String, @StringRes val screenName: Int, val tabIndex: Int) {

    object CloudScreen: BookSetMainScreenRoutes(
        route = "book_set_cloud_screen",
        screenName = R.string.library_filter_cloud,
        tabIndex = 0
    )

    object DeviceScreen: BookSetMainScreenRoutes(
        route = "book_set_device_screen",
        screenName = R.string.library_filter_device,
        tabIndex = 1
    )

    object UpgradesScreen: BookSetMainScreenRoutes(
        route = "book_set_upgrades_screen",
        screenName = R.string.library_upgrades_total,
        tabIndex = 2
    )

    companion object {
        fun getTabScreensWithoutUpgradesTab(): List<BookSetMainScreenRoutes> {
            return listOf(
                CloudScreen,
                DeviceScreen
            )
        }

        fun getTabScreensWithUpgradesTab(): List<BookSetMainScreenRoutes> {
            return listOf(
                CloudScreen,
                DeviceScreen,
                UpgradesScreen
            )
        }

        /**
         * Any index outside 0 to 2, such as -1 or 3, yields null.
         */
        fun getTabFromTabIndex(tabIndex: Int): BookSetMainScreenRoutes? {
            return when (tabIndex) {
                CloudScreen.tabIndex -> CloudScreen
                DeviceScreen.tabIndex -> DeviceScreen
                UpgradesScreen.tabIndex -> UpgradesScreen
                else -> null
            }
        }

        /**
         * Never returns null and only yields Cloud or Device, which appear in both tab lists.
         */
        fun getValidSavedTabFromTabIndex(tabIndex: Int): BookSetMainScreenRoutes {
            return when (tabIndex) {
                CloudScreen.tabIndex -> CloudScreen
                DeviceScreen.tabIndex -> DeviceScreen
                UpgradesScreen.tabIndex -> CloudScreen // A saved "Upgrades" tab is not restored; fall back to the "Cloud" screen
                else -> CloudScreen // Unknown tab index falls back to the "Cloud" screen
            }
        }
    }

}
