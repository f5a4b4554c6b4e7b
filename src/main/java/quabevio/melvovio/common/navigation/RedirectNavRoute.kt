package quabevio.melvovio.common.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import quabevio.melvovio.common.navigation.viewModels.RedirectScreenViewModel
import quabevio.melvovio.common.navigation.viewModels.RedirectScreenViewModelFactory

/**
 * Navigates on to [redirectRoute] while this route is on top.
 */
fun NavGraphBuilder.redirectRoute(redirectRoute: String, navController: NavHostController) =
    composable(REDIRECT_ROUTE) {
        // A fresh key on every composition restarts the effect each time; once the redirect has
        // left the top (it still recomposes while it animates out) it navigates no more.
        LaunchedEffect(Any()) {
            if (navController.currentDestination?.route == REDIRECT_ROUTE) navController.navigate(redirectRoute)
        }
    }

/**
 * @param finish
 *  the function that will be run when this route needs to be cleared.
 */
fun NavGraphBuilder.redirectRoute(
    redirectRoute: String,
    navController: NavHostController,
    finish: () -> Unit
) =
    composable(REDIRECT_ROUTE) {
        // The view model outlives recomposition, so the navigated flag survives returning to this
        // route.
        val viewModel: RedirectScreenViewModel =
            viewModel(factory = RedirectScreenViewModelFactory())
        // A fresh key on every composition restarts the effect each time
        LaunchedEffect(Any()) {
            // The route check skips the effect when this destination is not on top, so it neither
            // navigates again nor finishes while another screen is shown.
            if (!viewModel.alreadyNavigated && navController.currentDestination?.route == REDIRECT_ROUTE) {
                viewModel.onNavigated()
                navController.navigate(redirectRoute)
            } else if (viewModel.alreadyNavigated && navController.currentDestination?.route == REDIRECT_ROUTE) {
                // Reached when the user comes back to this route after the redirect, so the route
                // is cleared instead of redirecting a second time.
                finish()
            }
        }
    }

/**
 * The redirect route of the split notes pane. It first opens startingRoute; when the user comes
 * back to it, a pane opened from the resource guide is finished (back to the guide), any other
 * pane opens startingRoute again, so the notes pane never stays empty.
 */
fun redirectRouteSplitNotes(
    builder: NavGraphBuilder,
    startingRoute: String,
    annotationNavController: NavHostController,
    finish: () -> Unit,
    isFromResourceGuide: Boolean
) =
    builder.composable(REDIRECT_ROUTE) {
        val viewModel: RedirectScreenViewModel =
            viewModel(factory = RedirectScreenViewModelFactory())
        // A fresh key on every composition restarts the effect each time
        LaunchedEffect(Any()) {
            if (annotationNavController.currentDestination?.route == REDIRECT_ROUTE) {
                if (viewModel.alreadyNavigated && isFromResourceGuide) {
                    finish()
                } else {
                    viewModel.onNavigated()
                    annotationNavController.navigate(startingRoute)
                }
            }
        }
    }

const val REDIRECT_ROUTE = "navigation_redirect_route"
