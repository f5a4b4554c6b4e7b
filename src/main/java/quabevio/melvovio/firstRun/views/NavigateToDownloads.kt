package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

/**
 * Navigates to the FinishFirstRun route with the "downloads" argument
 * @param navHostController The [NavHostController] which is used to navigate between screens.
 */
 class NavigateToDownloads(private val navHostController: NavHostController):  () -> Unit {
    /**
     * Passes the literal "downloads" as the route argument. A route built from launchedFrom could
     * get a different value, including an empty string.
     */
    override fun invoke() {
        navHostController.navigate(FirstRunScreenRoutes.FinishFirstRunRoute.withArgs("downloads"))
    }
}
