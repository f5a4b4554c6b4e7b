/*
 * Registers the product page destination in a navigation graph. The route pattern carries three
 * path arguments. They are read back from the back stack entry and passed through the factory to
 * get a view model, and the view model's collected state is drawn by the product view. The
 * optional transitions are passed on unchanged, and the view's back action pops the stack.
 */
package quabevio.melvovio.store.product.views.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import quabevio.melvovio.store.product.models.ProductPageTypeEnum
import quabevio.melvovio.store.product.viewModels.StoreProductPageViewModel
import quabevio.melvovio.store.product.viewModels.StoreProductPageViewModelFactory
import quabevio.melvovio.store.product.views.SimplifiedProductView

fun NavGraphBuilder.storeProductPage(navController: NavHostController, enterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition)? = null, popExitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition)? = null) {

    // Gives "store_product_page/{productId}/{productPageTypeEnum}/{launchSource}". Segments are
    // matched by position, so this order must match withArgs. For example, withArgs(42, a type
    // with id 3, "home") gives "store_product_page/42/3/home".
    val routeWithArgs = StoreScreenRoutes.StoreProductPage.route + "/{${StoreScreenRoutes.StoreProductPage.productId}}/{${StoreScreenRoutes.StoreProductPage.productPageTypeEnum}}/{${StoreScreenRoutes.StoreProductPage.launchSource}}"

    composable(
        route = routeWithArgs,
        arguments = listOf(
            navArgument(StoreScreenRoutes.StoreProductPage.productId) {
                type = NavType.LongType
                // The fallbacks in the argument reads below repeat these defaults.
                defaultValue = -1L
                nullable = false
            },
            navArgument(StoreScreenRoutes.StoreProductPage.productPageTypeEnum) {
                // The page type travels as its integer id and is turned back into the enum through
                // getFromId.
                type = NavType.IntType
                defaultValue = -1
                nullable = false
            },
            navArgument(StoreScreenRoutes.StoreProductPage.launchSource) {
                type = NavType.StringType
                defaultValue = "unknown"
                nullable = false
            }
        ),
        enterTransition = enterTransition,
        popExitTransition = popExitTransition
    ) { backStackEntry ->

        val productId = backStackEntry.arguments?.getLong(StoreScreenRoutes.StoreProductPage.productId) ?: -1L
        val productPageTypeId = backStackEntry.arguments?.getInt(StoreScreenRoutes.StoreProductPage.productPageTypeEnum) ?: -1
        val productPageTypeEnum = ProductPageTypeEnum.getFromId(productPageTypeId) // todo should probably find a way to pass the enum class into the route instead of int
        val launchSource = backStackEntry.arguments?.getString(StoreScreenRoutes.StoreProductPage.launchSource) ?: "unknown"

        val viewModelFactory: StoreProductPageViewModelFactory = StoreProductPageViewModelFactory(productId = productId, productPageTypeEnum = productPageTypeEnum, launchSource = launchSource)

        // This is keyed to the current back stack entry. The factory runs only when that entry has
        // no view model yet, so recomposition reuses the same instance and does not repeat the
        // detail request.
        val productPageViewModel: StoreProductPageViewModel = viewModel(factory = viewModelFactory)



        // Collecting as state makes the view recompose when the detail arrives.
        val storeProductPageState = productPageViewModel.productPageStateModel.collectAsState()

        SimplifiedProductView(storeProductPageState.value, onBackPressed = {
            navController.popBackStack()
        })

    }
}
