/*
 * Builds the navigation host for the video activity. The graph always starts at a fixed redirect
 * route registered by redirectRoute, which receives the caller's startDestination and finish
 * callback. The graph also holds the player screen, whose path carries a product id and a URL.
 * Opening the player with a real id marks the matching library document as opened.
 */
package quabevio.melvovio.fragments.video.views.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.video.views.VideoScreen

import core.otBook.library.otLibrary

@Composable
fun VideoNavigation(
    startDestination: String,
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    finish: () -> Unit
) {
    NavHost(
        navController = navController,
        startDestination = "navigation_redirect_route",
    ) {
        videoScreen(containingWindowEnum, navController)
        redirectRoute(
            redirectRoute = startDestination,
            navController = navController,
            finish = finish
        )
    }
}

fun NavGraphBuilder.videoScreen(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController
) {

    // This pattern must match withArgs: the route, then the id, then the encoded url. Both
    // arguments are non-null, and the id is parsed as a Long.
    composable(route = VideoScreenRoutes.VideoPlayerScreen.route + "/{videoProductId}/{url}",
        arguments = listOf(
            navArgument(VideoScreenRoutes.VideoPlayerScreen.videoProductId) { type = NavType.LongType; nullable = false },
            navArgument(VideoScreenRoutes.VideoPlayerScreen.url) { type = NavType.StringType; nullable = false },
        )) { navBackStackEntry ->

        val videoProductId = navBackStackEntry.arguments?.getLong(VideoScreenRoutes.VideoPlayerScreen.videoProductId) ?: -1L
        val url = navBackStackEntry.arguments?.getString(VideoScreenRoutes.VideoPlayerScreen.url) ?: ""

        // Keyed on Unit, so this runs once when the destination enters composition, not on every
        // recomposition. An id of -1 (the missing-argument fallback) skips the lookup, and an
        // unknown id does nothing.
        LaunchedEffect(Unit) {
            if (videoProductId != -1L) {
                otLibrary.getInstance().getDocument(videoProductId)?.let { video ->
                    otLibrary.getInstance().markOpened(video)
                }
            }
        }

        // The back callback pops this screen off the stack.
        VideoScreen(url, { navController.popBackStack() }, containingWindowEnum)
    }

}
