/*
 * Navigates to the login route, passing true and then false as its two route arguments.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

internal class NavigateToLogin(private val navHostController: NavHostController) : () -> Unit {
    override fun invoke() {
        navHostController.navigate(
            FirstRunScreenRoutes.LoginRoute.withArgs(
                true,
                false
            )
        )
    }
}
