/*
 * Holds the route string for the drawer graph's start destination.
 */
package quabevio.melvovio.fragments.drawer.views.navigation

sealed class DrawerScreenRoutes(val route: String) {

    object MainDrawerScreen : DrawerScreenRoutes("main_drawer_screen")
}
