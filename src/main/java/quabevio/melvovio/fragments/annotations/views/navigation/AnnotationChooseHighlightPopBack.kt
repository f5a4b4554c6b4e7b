/*
 * Wraps a NavHostController as a no-argument callback that pops the current destination off its
 * back stack.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavHostController

private class AnnotationChooseHighlightPopBack(
    private val navController: NavHostController
) : Function0<Unit> {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
