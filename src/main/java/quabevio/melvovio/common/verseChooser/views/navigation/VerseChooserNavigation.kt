/*
 * Sets up the verse chooser's navigation graph. A NavHost starts at the redirect route that
 * redirectRoute registers with startingRoute and finish. The picker destination reads a window id
 * and a product id from its path to build its view model. The picker keeps its own inner nav
 * controller for its pages, and uses the outer controller only to leave the picker.
 */
package quabevio.melvovio.common.verseChooser.views.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.common.verseChooser.repos.VerseChooserRepo
import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserViewModel
import quabevio.melvovio.common.verseChooser.viewmodels.VerseChooserViewModel
import quabevio.melvovio.common.verseChooser.viewmodels.VerseChooserViewModelFactory
import quabevio.melvovio.common.verseChooser.views.VerseChooser

@Composable
fun VerseChooserNavigation(
    startingRoute: String,
    finish: () -> Unit,
    navController: NavHostController
){
    // This start destination string must match the route that redirectRoute registers, since the
    // picker pops back to that same route.
    NavHost(navController = navController, startDestination = "navigation_redirect_route") {
        this.verseChooserPickerScreen(navController)
        this.redirectRoute(startingRoute, navController, finish)
    }
}
fun NavGraphBuilder.verseChooserPickerScreen(navController: NavHostController) {
    // For example, withArgs(3, 42L) gives verse_chooser_picker_route/3/42, which matches this
    // pattern with windowId 3 and productId 42.
    val route = VerseChooserRoutes.VerseChooserPickerRoute.route +
            "/{${VerseChooserRoutes.VerseChooserPickerRoute.windowId}}" +
            "/{${VerseChooserRoutes.VerseChooserPickerRoute.productId}}"
    composable(
        route = route,
        arguments = listOf(
            navArgument(VerseChooserRoutes.VerseChooserPickerRoute.windowId) {
                this.type = NavType.IntType
                this.nullable = false
                // -1 is the fallback when the argument is absent, and the lambda below uses the
                // same value when arguments is null.
                this.defaultValue = -1
            },
            navArgument(VerseChooserRoutes.VerseChooserPickerRoute.productId) {
                this.type = NavType.LongType
                this.nullable = false
                this.defaultValue = -1L
            }
        ),
        enterTransition = {
            EnterTransition.None
        }
    ){ backStackEntry ->
        val windowId = backStackEntry.arguments?.getInt(VerseChooserRoutes.VerseChooserPickerRoute.windowId) ?: -1
        val productId = backStackEntry.arguments?.getLong(VerseChooserRoutes.VerseChooserPickerRoute.productId) ?: -1L
        // viewModel scopes the model to this back stack entry, so the factory runs only the first
        // time the entry asks for it.
        val model = viewModel<VerseChooserViewModel>(
            factory = VerseChooserViewModelFactory(windowId, productId, VerseChooserRepo())
        )
        // A separate controller drives the chooser's inner pages. It is remembered so that it
        // survives recomposition.
        val newNavController = rememberNavController()
        VerseChooser(
            navController = newNavController,
            verseChooserViewModel = model,
            onBackPressed = {
                if (
                    newNavController.previousBackStackEntry?.destination?.route != "tocpage" || !newNavController.popBackStack()
                ){
                    // On the first chooser page (nothing is under it), leave
                    // the chooser by popping the outer stack back to the redirect route, which
                    // stays on the stack.
                    navController.popBackStack("navigation_redirect_route", false)
                }
            },
            onVerseNodeChosen = { navController.popBackStack("navigation_redirect_route", false)}
        )
    }
}
