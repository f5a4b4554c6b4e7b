/*
 * Builds the Compose navigation graph for the subscription section. A host starts on a redirect
 * route and registers several destinations: an overview screen configured by seven path arguments,
 * a volume browse screen keyed by a subscription id, a purchase dialog keyed by a base plan id,
 * and the store product page. Each destination registered here reads its typed arguments from the
 * back stack entry, with defaults for a missing bundle. The screen destinations then build a view
 * model through a factory and collect its state flow before passing the current value to the
 * screen. The same NavHostController is handed down so screens navigate within this graph.
 */
package quabevio.melvovio.fragments.subscriptions.views.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumeSimpleBrowseViewModel
import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumeSimpleBrowseViewModelFactory
import quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens.SubscriptionVolumeSimpleBrowseScreen
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.viewModels.SubscriptionOverviewViewModel
import quabevio.melvovio.fragments.subscriptions.viewModels.SubscriptionOverviewViewModelFactory
import quabevio.melvovio.fragments.subscriptions.views.SubscriptionOverviewScreen
import quabevio.melvovio.fragments.subscriptions.views.SubscriptionPurchaseDialog
import quabevio.melvovio.store.product.views.navigation.storeProductPage

/**
 * Top level navigation for subscriptions.
 */
@Composable
fun SubscriptionNavigation(startingRoute : String, navController: NavHostController, finish: () -> Unit){


    // The start destination string has to equal the route that redirectRoute registers, because
    // NavHost rejects a start destination that is not in the graph; startingRoute then decides the
    // first visible screen.
    NavHost(navController, startDestination = "navigation_redirect_route") {

        // Root of the navigation tree
        subscriptions(navController, finish, isFromFirstRun = false)
        // Allow for a dynamic starting route
        redirectRoute(startingRoute, navController, finish)
    }

}

fun NavGraphBuilder.subscriptionPurchaseDialog(isFromFirstRun: Boolean, navController: NavHostController){
    // The route takes the form of the dialog's base route followed by "/{basePlanId}", so
    // navigating to that base route plus "/42" passes 42L to the dialog.
    dialog(route = SubscriptionScreenRoutes.SubscriptionPurchasedDialog.route+ "/{"+ "basePlanId}", arguments = listOf(
        navArgument("basePlanId"){
            type = NavType.LongType
            defaultValue = -1L
            nullable = false
        },
    ))
    {
        // The -1 fallback only applies when the entry has no arguments bundle; a present bundle
        // always carries a parsed long.
        val basePlanId = it.arguments?.getLong("basePlanId") ?: -1
        SubscriptionPurchaseDialog(basePlanId, isFromFirstRun, navController)
    }
}

/**
 * This is where the nested subscription navigation will be defined.
 */
fun NavGraphBuilder.subscriptions(navController: NavHostController, finish: () -> Unit, onFirstRunBackArrowPressed : (() -> Unit)? = null, isFromFirstRun: Boolean ){
    // Define the subscription list and nested overview page
    composable(
        route = SubscriptionScreenRoutes.SubscriptionOverviewScreen.route + "/{"+ "preferredFlavor}/" +
                "{"+ "prefSubscriptionId}/" + "{"+ "preferredBasePlanId}/" + "{"+ "prefSubscriptionSet}/" +
                "{"+ "fromLocationEnum}/" + "{"+ "desiredProductId}/" + "{"+ "shouldShowBackButton}",
        arguments = listOf(
            navArgument("preferredFlavor"){
                type = NavType.StringType
                nullable = false
            },
            navArgument("prefSubscriptionId"){
                type = NavType.LongType
                nullable = false
            },
            navArgument("preferredBasePlanId"){
                type = NavType.LongType
                nullable = false
            },
            navArgument("prefSubscriptionSet"){
                type = NavType.StringType
                nullable = false
            },
            navArgument("fromLocationEnum"){
                type = NavType.IntType
                nullable = false
            },
            navArgument("desiredProductId"){
                type = NavType.LongType
                nullable = false
            },
            navArgument("shouldShowBackButton"){
                type = NavType.BoolType
                nullable = false
            }
        )
    ){
        // Callers must supply all seven segments in route order, for example
        // "<base>/none/5/7/none/2/-1/true". Each segment is parsed to its declared NavType, so a
        // non-numeric value in a long, int or bool slot keeps the route from matching.
        val preferredFlavor = it.arguments?.getString("preferredFlavor") ?: "none"
        val prefSubscriptionId = it.arguments?.getLong("prefSubscriptionId") ?: -1
        val preferredBasePlanId = it.arguments?.getLong("preferredBasePlanId") ?: -1
        val prefSubscriptionSet = it.arguments?.getString("prefSubscriptionSet") ?: "none"
        val fromLocationEnum = it.arguments?.getInt("fromLocationEnum") ?: -1
        val desiredProductId = it.arguments?.getLong("desiredProductId") ?: -1
        val shouldShowBackButton = it.arguments?.getBoolean("shouldShowBackButton") ?: true

        // A fromLocationEnum of -1 maps to UNKNOWN without a lookup. Any id for which
        // getEnumFromId throws IndexOutOfBoundsException also becomes UNKNOWN rather than failing
        // composition, while other exceptions still propagate.
        val fromLocation = if(fromLocationEnum == -1){ SubscriptionLocationsEnum.UNKNOWN } else {
            try {
                SubscriptionLocationsEnum.getEnumFromId(fromLocationEnum)
            }catch(e : IndexOutOfBoundsException){
                SubscriptionLocationsEnum.UNKNOWN
            }
        }

        // viewModel() keeps one instance per back stack entry, so the factory runs only on the
        // first composition and later recompositions reuse the same view model.
        val vm: SubscriptionOverviewViewModel = viewModel(
            factory = SubscriptionOverviewViewModelFactory(preferredFlavor, prefSubscriptionId, preferredBasePlanId,
                prefSubscriptionSet, fromLocation, desiredProductId,shouldShowBackButton)
        )

        // collectAsStateWithLifecycle collects only while the entry is at least STARTED. Reading
        // state.value below makes the screen recompose on each new emission.
        val state = vm.overviewStateModel.collectAsStateWithLifecycle()

        SubscriptionOverviewScreen(overviewStateModel = state.value, navController = navController, finish = finish,
            onFirstRunBackArrowPressed = onFirstRunBackArrowPressed, isFromFirstRun = isFromFirstRun)

    }

    composable(
        route = SubscriptionScreenRoutes.SubscriptionVolumeSimpleBrowseScreen.route + "/{"+ "subscriptionId}",
        arguments = listOf(
            navArgument("subscriptionId"){
                type = NavType.LongType
                nullable = false
            }
        )
    ){
        // A subscriptionId of -1 is reached only when the bundle is missing, and it is passed
        // unchanged to the factory.
        val subscriptionId = it.arguments?.getLong("subscriptionId") ?: -1
        val vm: SubscriptionVolumeSimpleBrowseViewModel = viewModel(
            factory = SubscriptionVolumeSimpleBrowseViewModelFactory(subscriptionId)
        )
        val state = vm.browseStateModel.collectAsStateWithLifecycle()

        SubscriptionVolumeSimpleBrowseScreen(browseStateModel = state.value, navController)

    }

    // The dialog receives the same isFromFirstRun flag as the overview screen, so both know
    // whether the graph was entered from first run.
    subscriptionPurchaseDialog(isFromFirstRun, navController)

    // Registering the store product page in this builder lets subscription screens navigate to it
    // without leaving the graph.
    storeProductPage(navController)

}
