/*
 * Callback that pops the top destination off the given controller's back stack.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

internal class PopBackStackAction(private val navHostController: NavHostController) : () -> Unit {
    override fun invoke() {
        navHostController.popBackStack()
    }
}
