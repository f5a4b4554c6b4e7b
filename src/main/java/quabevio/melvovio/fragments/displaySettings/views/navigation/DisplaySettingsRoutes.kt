/*
 * Route strings for display-settings destinations, limited to the objects declared here.
 */
package quabevio.melvovio.fragments.displaySettings.views.navigation

sealed class DisplaySettingsRoutes(val route: String) {
    data object QuickSettingsPopupRoute: DisplaySettingsRoutes("quick_settings_popup_route")
}
