/*
 * Builds the sync section's navigation graph: a menu start destination, a log list addressed by a
 * data set id and label, and a log item screen addressed by a data set id and log id. Each
 * destination reads its path arguments from its back stack entry and gets a view model, built by a
 * factory that receives the ids for the list and item screens. It collects that view model's flow
 * with lifecycle awareness and passes the value and the shared nav controller to its screen.
 */
package quabevio.melvovio.fragments.sync.navigation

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

import quabevio.melvovio.fragments.sync.viewModels.SyncLogItemViewModel
import quabevio.melvovio.fragments.sync.viewModels.SyncLogItemViewModelFactory
import quabevio.melvovio.fragments.sync.viewModels.SyncLogListViewModel
import quabevio.melvovio.fragments.sync.viewModels.SyncLogListViewModelFactory
import quabevio.melvovio.fragments.sync.viewModels.SyncLogMenuViewModel
import quabevio.melvovio.fragments.sync.views.SyncLogItemScreen
import quabevio.melvovio.fragments.sync.views.SyncLogListScreen
import quabevio.melvovio.fragments.sync.views.SyncLogMenuScreen

/**
 * Hosts the graph on the caller's controller and passes finish through to the menu screen.
 */
@Composable
fun SyncNavigation(
    syncNavController: NavHostController,
    finish: () -> Unit
) {
    NavHost(
        navController = syncNavController,
        startDestination = SyncScreenRoutes.SyncLogMenuScreen.route
    ) {

        syncGrouping(syncNavController, finish)
    }
}

/**
 * As a NavGraphBuilder extension, it adds the three destinations to whichever graph builder calls
 * it.
 */
fun NavGraphBuilder.syncGrouping(
    navController: NavHostController,
    finish: () -> Unit
) {
    composable(route = SyncScreenRoutes.SyncLogMenuScreen.route) {
        val viewModel = viewModel<SyncLogMenuViewModel>()

        val lifecycleOwner = LocalLifecycleOwner.current
        // Keying on lifecycleOwner means that a new owner gets the observer moved to its
        // lifecycle, and onDispose detaches it when the destination leaves composition.
        DisposableEffect(lifecycleOwner) {
            lifecycleOwner.lifecycle.addObserver(viewModel)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(viewModel)
            }
        }

        // No initial value is passed, so syncInfoStateModel must be a StateFlow whose current
        // value is shown at once.
        val menuState = viewModel.syncInfoStateModel.collectAsStateWithLifecycle()

        SyncLogMenuScreen(
            menuState.value,
            navController,
            finish
        )
    }

    // Callers append the id and the encoded label as path segments (see withArgs), so a label
    // containing a slash still matches this route.
    composable(
        route = "${SyncScreenRoutes.SyncLogListScreen.route}/{syncableDataSetId}/{syncableDataSetLabel}",
        arguments = listOf(
            navArgument("syncableDataSetId") {
                type = NavType.IntType
                nullable = false
            },
            navArgument("syncableDataSetLabel") {
                type = NavType.StringType
                nullable = false
            }
        )
    ) { navBackStackEntry ->

        val arguments = navBackStackEntry.arguments
        // The -1 and empty-label fallbacks apply only when the entry has no arguments bundle at
        // all.
        val syncableDataSetId = arguments?.getInt("syncableDataSetId") ?: -1
        val syncableDataSetLabel = arguments?.getString("syncableDataSetLabel") ?: ""
        // The view model is scoped to this back stack entry, so the factory's id only matters when
        // the instance is first created.
        val viewModel = viewModel<SyncLogListViewModel>(
            factory = SyncLogListViewModelFactory(syncableDataSetId)
        )

        // The null initial value reaches SyncLogListScreen until syncLogMap first emits.
        val itemsState = viewModel.syncLogMap.collectAsStateWithLifecycle(null)

        SyncLogListScreen(
            syncableDataSetLabel,
            syncableDataSetId,
            itemsState.value,
            navController
        )
    }

    composable(
        route = "${SyncScreenRoutes.SyncLogItemScreen.route}/{syncableDataSetId}/{syncableLogId}",
        arguments = listOf(
            navArgument("syncableDataSetId") {
                type = NavType.IntType
                nullable = false
            },
            navArgument("syncableLogId") {
                type = NavType.IntType
                nullable = false
            }
        )
    ) { navBackStackEntry ->

        val arguments = navBackStackEntry.arguments
        // As in the list route, -1 is used only when the arguments bundle is missing.
        val syncableDataSetId = arguments?.getInt("syncableDataSetId") ?: -1
        val syncableLogId = arguments?.getInt("syncableLogId") ?: -1
        val viewModel = viewModel<SyncLogItemViewModel>(
            factory = SyncLogItemViewModelFactory(syncableDataSetId, syncableLogId)
        )

        // This collects with no initial value, as for the menu state.
        val itemsState = viewModel.syncLogItems.collectAsStateWithLifecycle()

        SyncLogItemScreen(
            itemsState.value,
            navController
        )
    }
}
