/*
 * Defines the fixed set of library tabs, each pairing a navigation route, a string resource for
 * its label and its tab position. getTabScreens returns them in tab order, and withArgs builds
 * route paths with extra segments.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation

import androidx.annotation.StringRes
import quabevio.melvovio.R

sealed class LibraryMainScreenRoutes(val route: String, @StringRes val screenName: Int, val tabIndex: Int) {
    object CloudScreen : LibraryMainScreenRoutes("library_cloud_screen", R.string.library_filter_cloud, 0)
    object DeviceScreen : LibraryMainScreenRoutes("library_device_screen", R.string.library_filter_device, 1)
    object RecommendedScreen : LibraryMainScreenRoutes("library_recommended_screen", R.string.library_recommended, 2)

    // The companion object allows retrieving screens using the list
    companion object {
        /**
         * List order matches tabIndex: cloud 0, device 1, recommended 2.
         */
        fun getTabScreens(): List<LibraryMainScreenRoutes> {
            return listOf(
                CloudScreen,
                DeviceScreen,
                RecommendedScreen,
            )
        }
    }


    /**
     * Example: CloudScreen.withArgs("a", "b") gives "library_cloud_screen/a/b". With no args, the
     * bare route is returned, and arguments are appended without encoding.
     */
    fun withArgs(vararg args: String): String {
        return buildString {
            append(route)
            args.forEach { append("/$it") }
        }

    }
}
