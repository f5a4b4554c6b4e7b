/*
 * Builds the help section's navigation graph with Jetpack Compose. HelpNavigation hosts one
 * NavHost on the given controller and starts at a redirect destination. It registers the help
 * screens, the sync screens and the redirect route on that controller, and passes startingRoute
 * and finish to the redirect. helpGrouping maps each HelpScreenRoutes route to its screen and
 * hands every screen the same controller, so all navigation stays inside this one graph.
 */
package quabevio.melvovio.fragments.help.views.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.fragments.help.stateModels.AnnotationUpdaterStateModel
import quabevio.melvovio.fragments.help.viewModels.AnnotationUpdaterViewModel
import quabevio.melvovio.fragments.help.views.AboutUsScreen
import quabevio.melvovio.fragments.help.views.AnnotationUpdaterScreen
import quabevio.melvovio.fragments.help.views.DiagnosticsMenuScreen
import quabevio.melvovio.fragments.help.views.EmailSupportScreen
import quabevio.melvovio.fragments.help.views.HelpMenuScreen
import quabevio.melvovio.fragments.help.views.MissingPurchaseScreen
import quabevio.melvovio.fragments.help.views.SoftwareLicensesScreen
import quabevio.melvovio.fragments.help.views.StorageErrorScreen
import quabevio.melvovio.fragments.help.views.SupportCommandsScreen
import quabevio.melvovio.fragments.help.views.ToolbarCoversTextScreen
import quabevio.melvovio.fragments.help.views.UsingAudioScreen
import quabevio.melvovio.fragments.sync.navigation.syncGrouping

@Composable
fun HelpNavigation(startingRoute: String, helpNavController: NavHostController, finish: () -> Unit) {
    // NavHost needs a start destination that is in the graph, so this literal must match a route
    // added by one of the three registrations below.
    NavHost(navController = helpNavController, startDestination = "navigation_redirect_route") {
        helpGrouping(helpNavController)
        // When the sync screens call this callback, it pops the help back stack and returns to the
        // previous destination.
        syncGrouping(helpNavController) { helpNavController.popBackStack() }
        redirectRoute(startingRoute, helpNavController, finish)
    }
}

fun NavGraphBuilder.helpGrouping(navController: NavHostController) {
    composable(HelpScreenRoutes.HelpMenuScreen.route) {
        HelpMenuScreen(helpNavController = navController)
    }
    // A navigation to "<email route>/true/false" gives canFetchCoreData = true and sendDiagnostics
    // = false. Both arguments are non-nullable booleans, so a route must supply both segments to
    // match.
    composable(
        HelpScreenRoutes.EmailSupportScreen.route + "/{canFetchCoreData}/{sendDiagnostics}",
        arguments = listOf(
            navArgument("canFetchCoreData") {
                type = NavType.BoolType
                nullable = false
            },
            navArgument("sendDiagnostics") {
                type = NavType.BoolType
                nullable = false
            }
        )
    ) { backStackEntry ->
        var canFetchCoreData = backStackEntry.arguments?.getBoolean("canFetchCoreData") ?: false
        // The false fallback is used only when the entry has no arguments bundle. Once the route
        // matches, both values come from the path.
        var sendDiagnostics = backStackEntry.arguments?.getBoolean("sendDiagnostics") ?: false
        EmailSupportScreen(canFetchCoreData = canFetchCoreData, sendDiagnostics = sendDiagnostics, helpNavController = navController)
    }
    composable(HelpScreenRoutes.ToolbarCoversText.route) {
        ToolbarCoversTextScreen(navController = navController)
    }
    composable(HelpScreenRoutes.MissingPurchaseScreen.route) {
        MissingPurchaseScreen(navController = navController)
    }
    composable(HelpScreenRoutes.UsingAudio.route) {
        UsingAudioScreen(navController = navController)
    }
    composable(HelpScreenRoutes.AboutUsScreen.route) {
        AboutUsScreen(helpNavController = navController)
    }
    composable(HelpScreenRoutes.SoftwareLicensesScreen.route) {
        SoftwareLicensesScreen(helpNavController = navController)
    }
    composable(HelpScreenRoutes.DiagnosticsMenuScreen.route) {
        DiagnosticsMenuScreen(helpNavController = navController)
    }
    composable(HelpScreenRoutes.SupportCommandsScreen.route) {
        SupportCommandsScreen(helpNavController = navController)
    }
    composable(HelpScreenRoutes.AnnotationUpdater.route) {
        // viewModel() here is scoped to this back stack entry, so the same instance stays in use
        // across recompositions while the entry is on the stack.
        val viewModel: AnnotationUpdaterViewModel = viewModel()
        // Collection pauses when the lifecycle falls below STARTED. Each new state value
        // recomposes the updater screen.
        val updateStateModel: AnnotationUpdaterStateModel by viewModel.updateStateModel.collectAsStateWithLifecycle()
        AnnotationUpdaterScreen(updaterStateModel = updateStateModel, helpNavController = navController)
    }
    composable(HelpScreenRoutes.StorageError.route) {
        StorageErrorScreen(navController = navController)
    }
}
