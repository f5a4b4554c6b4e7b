/*
 * Builds the Compose navigation graph for the verse-of-the-day screens inside one NavHost. The
 * host starts at the redirect route registered by redirectRoute, which receives the caller's
 * startingRoute and finish callback. The main screen reads timestamp, translation and source query
 * arguments and passes them to its view model factory. It also attaches that view model to the
 * screen's lifecycle and renders its state. The settings screen builds its own view model and
 * renders that view model's state.
 */
package quabevio.melvovio.fragments.vvotd.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo
import quabevio.melvovio.fragments.vvotd.viewModels.VOTDSettingsViewModel
import quabevio.melvovio.fragments.vvotd.viewModels.VOTDSettingsViewModelFactory
import quabevio.melvovio.fragments.vvotd.viewModels.VOTDViewModel
import quabevio.melvovio.fragments.vvotd.viewModels.VOTDViewModelFactory
import quabevio.melvovio.fragments.vvotd.views.VOTDMainScreen
import quabevio.melvovio.fragments.vvotd.views.VOTDSettingsScreen

@Composable
fun VOTDNavigation(
    startingRoute: String,
    votdNavController: NavHostController,
    finish: () -> Unit
) {
    // The start destination string must match a route registered inside this builder, or NavHost
    // cannot resolve it.
    NavHost(
        navController = votdNavController,
        startDestination = "navigation_redirect_route" //initial no-screen redirect
    ) {
        // Add all routes
        this.votdGrouping(votdNavController)

        // Add in the special screen that will handle the redirection
        this.redirectRoute(
            startingRoute,
            votdNavController,
            finish
        )
    }
}

fun NavGraphBuilder.votdGrouping(
    navController : NavHostController
) {
    votdMainScreen(navController)
    votdSettingsScreen(navController)
}

fun NavGraphBuilder.votdMainScreen(
    navController: NavHostController
) {
    composable(
        route = VOTDScreenRoutes.VOTDMainScreen.route + "?timestamp={timestamp}&translation={translation}&source={source}",
        arguments = listOf(
            navArgument("timestamp") { 
                type = NavType.LongType
                nullable = false
                // Argument defaults are evaluated once, when the graph is built. A missing
                // timestamp therefore takes the time of graph construction, not the time of
                // navigation.
                defaultValue = System.currentTimeMillis()
            },
            navArgument("translation") { 
                type = NavType.IntType
                nullable = false
                // The translation default is likewise read from VOTDRepo once, at graph build
                // time.
                defaultValue = VOTDRepo.getVOTDTranslation()
            },
            navArgument("source") { 
                type = NavType.StringType
                nullable = false
                defaultValue = "unknown"
            }
        )
    ) { backStackEntry ->
        val timestamp = backStackEntry.arguments?.getLong("timestamp") ?: System.currentTimeMillis()
        // getLong and getInt return non-null primitives, so these elvis fallbacks apply only when
        // the arguments bundle itself is null.
        val translation = backStackEntry.arguments?.getInt("translation") ?: VOTDRepo.getVOTDTranslation()
        val source = backStackEntry.arguments?.getString("source") ?: "unknown"
        
        // The view model is scoped to this back stack entry. The factory's arguments take effect
        // only when the instance is first created, and later recompositions reuse it.
        val votdViewModel = viewModel<VOTDViewModel>(
            factory = VOTDViewModelFactory(translation, timestamp, source)
        )
        
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the owner, so the observer is added once and removed on dispose or owner change
        // rather than re-added on every recomposition.
        DisposableEffect(lifecycleOwner) {
            lifecycleOwner.lifecycle.addObserver(votdViewModel)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(votdViewModel)
            }
        }
        
        // State is collected only while the lifecycle is at least STARTED. Each new value
        // recomposes the screen.
        VOTDMainScreen(
            votdViewModel.votdStateModel.collectAsStateWithLifecycle().value,
            navController
        )
    }
}

fun NavGraphBuilder.votdSettingsScreen(
    navController: NavHostController
) {
    composable(
        route = VOTDScreenRoutes.VOTDSettingsScreen.route
    ) {
        val votdSettingsViewModel = viewModel<VOTDSettingsViewModel>(
            factory = VOTDSettingsViewModelFactory()
        )
    VOTDSettingsScreen(
            votdSettingsViewModel.votdSettingStateModel.collectAsStateWithLifecycle().value,
            navController
        )
    }
}
