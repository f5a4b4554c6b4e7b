/*
 * Callback that pops the NavHostController's back stack, returning to the previous destination.
 */
package quabevio.melvovio.fragments.study.views

import androidx.navigation.NavHostController

private class ResourceGuideNavigateUpAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
