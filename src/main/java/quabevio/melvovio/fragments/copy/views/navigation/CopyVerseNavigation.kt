/*
 * Registers the verse copy destination in a navigation graph, with a route pattern that mirrors
 * the string from CopyScreenRoutes.CopyVerseScreen.withArgs. When the destination opens, its
 * arguments are read back and the JSON verse locations are parsed into otVerseLocation objects.
 * The product id from the path is then set on each location. These values and the launching window
 * id go to a CopyVerseViewModel factory. The view model's copyStateModel is collected with
 * lifecycle awareness and drawn by CopyVerseView along with the nav controller.
 */
package quabevio.melvovio.fragments.copy.views.navigation

import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import quabevio.melvovio.fragments.copy.viewModels.CopyVerseViewModel
import quabevio.melvovio.fragments.copy.viewModels.CopyVerseViewModelFactory
import quabevio.melvovio.fragments.copy.views.CopyVerseView
import core.otBook.location.otVerseLocation
import org.json.JSONObject
import unnamed.JsonObjectWrapper

fun NavGraphBuilder.copyVerseScreen(
    launchedFromWindowId: Int,
    navController: NavHostController) {
    // The placeholder keys and their order must match what withArgs builds, or a route made by
    // withArgs will not reach this destination.
    composable(
        route = CopyScreenRoutes.CopyVerseScreen.route + "/{${CopyScreenRoutes.CopyVerseScreen.isSharingVerse}" + "}/{${CopyScreenRoutes.CopyVerseScreen.productId}}" + "?${CopyScreenRoutes.CopyVerseScreen.startVerseLocation}={${CopyScreenRoutes.CopyVerseScreen.startVerseLocation}}" + "?${CopyScreenRoutes.CopyVerseScreen.endVerseLocation}={${CopyScreenRoutes.CopyVerseScreen.endVerseLocation}}",
        arguments = listOf(
            navArgument(CopyScreenRoutes.CopyVerseScreen.isSharingVerse) {
                type = NavType.BoolType
                nullable = false
                defaultValue = false
            },
            navArgument(CopyScreenRoutes.CopyVerseScreen.productId) {
                type = NavType.LongType
                nullable = false
                // -1L is the product id when the route carries none, and it is also the fallback
                // used below.
                defaultValue = -1L
            },
            navArgument(CopyScreenRoutes.CopyVerseScreen.startVerseLocation) {
                type = NavType.StringType
                nullable = false
                // An empty string marks an absent verse location, which the parsing below turns
                // into null.
                defaultValue = ""
            },
            navArgument(CopyScreenRoutes.CopyVerseScreen.endVerseLocation) {
                type = NavType.StringType
                nullable = false
                defaultValue = ""
            },
        )
    ) { backStackEntry ->
        val isSharingVerse = backStackEntry.arguments?.getBoolean(CopyScreenRoutes.CopyVerseScreen.isSharingVerse) ?: false
        // The ?: fallbacks apply only when the entry has no arguments bundle at all; otherwise the
        // declared defaults are already in it.
        val productId = backStackEntry.arguments?.getLong(CopyScreenRoutes.CopyVerseScreen.productId) ?: -1L
        val startVerseLocation = backStackEntry.arguments?.getString(CopyScreenRoutes.CopyVerseScreen.startVerseLocation) ?: ""
        val endVerseLocation = backStackEntry.arguments?.getString(CopyScreenRoutes.CopyVerseScreen.endVerseLocation) ?: ""

        // Only an empty string counts as absent. Any other text goes straight to JSONObject, which
        // throws if it is not valid JSON.
        val otStartVerseLocation = if (startVerseLocation.isNotEmpty()) {
            val loc = otVerseLocation.fromVerseJson(JsonObjectWrapper(JSONObject(startVerseLocation)))
            // The product id travels separately in the path, so it is applied to each parsed
            // location here; a null from fromVerseJson is passed through as null.
            loc?.SetProductId(productId)
            loc
        } else null

        val otEndVerseLocation = if (endVerseLocation.isNotEmpty()) {
            val loc = otVerseLocation.fromVerseJson(JsonObjectWrapper(JSONObject(endVerseLocation)))
            loc?.SetProductId(productId)
            loc
        } else null

        // This throws IllegalStateException when no ViewModelStoreOwner is in the composition. The
        // factory is used only if the owner has no CopyVerseViewModel stored yet, so recomposition
        // keeps the first instance and its arguments.
        val viewModel: CopyVerseViewModel = viewModel(
            viewModelStoreOwner = LocalViewModelStoreOwner.current ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
            factory = CopyVerseViewModelFactory(launchedFromWindowId, isSharingVerse, otStartVerseLocation, otEndVerseLocation)
        )
        // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED.
        // Reading .value makes this screen recompose on each new copy state.
        CopyVerseView(viewModel.copyStateModel.collectAsStateWithLifecycle().value, navController)
    }
}
