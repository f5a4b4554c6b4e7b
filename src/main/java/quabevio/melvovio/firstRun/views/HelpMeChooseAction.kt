/*
 * Opens the help-me-choose screen from the first run flow.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

internal fun onHelpMeChoose(navHostController: NavHostController) {
    navHostController.navigate(FirstRunScreenRoutes.HelpMeChooseRoute.route)
}
