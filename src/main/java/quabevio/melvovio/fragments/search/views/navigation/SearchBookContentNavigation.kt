/*
 * Builds the Compose navigation graph for searching book content, with one host composable and a
 * public extension that registers every search destination on a NavGraphBuilder. Each destination
 * reads its typed route arguments from the back stack entry and gets a view model scoped to that
 * entry, some through factories fed by those arguments. It collects the view model's state flow
 * with lifecycle awareness and passes the current value, together with the shared
 * NavHostController, to a screen. Two destinations also attach their view model as an observer of
 * the entry's lifecycle for as long as they stay composed.
 */
package quabevio.melvovio.fragments.search.views.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.fragments.search.data.Command
import quabevio.melvovio.fragments.search.viewModels.AddSearchCommandViewModel
import quabevio.melvovio.fragments.search.viewModels.CreateOrEditSearchRangeViewModel
import quabevio.melvovio.fragments.search.viewModels.CreateOrEditSearchRangeViewModelFactory
import quabevio.melvovio.fragments.search.viewModels.FilterResultsByBookViewModel
import quabevio.melvovio.fragments.search.viewModels.SearchBookContentViewModel
import quabevio.melvovio.fragments.search.viewModels.SearchBookContentViewModelFactory
import quabevio.melvovio.fragments.search.viewModels.SearchHistoryViewModel
import quabevio.melvovio.fragments.search.viewModels.SetSearchRangeViewModel
import quabevio.melvovio.fragments.search.views.AddSearchCommandInfoScreen
import quabevio.melvovio.fragments.search.views.AddSearchCommandScreen
import quabevio.melvovio.fragments.search.views.ChooseWordScreen
import quabevio.melvovio.fragments.search.views.CreateOrEditCustomSearchRangeScreen
import quabevio.melvovio.fragments.search.views.FilterResultsByBookScreen
import quabevio.melvovio.fragments.search.views.SearchBookContentOptionsOverviewScreen
import quabevio.melvovio.fragments.search.views.SearchBookContentOptionsScreen
import quabevio.melvovio.fragments.search.views.SearchBookContentView
import quabevio.melvovio.fragments.search.views.SearchHistory
import quabevio.melvovio.fragments.search.views.SetSearchRangeScreen
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

@Composable
fun SearchBookContentNavigation(startDestination: String, navController: NavHostController, finish: () -> Unit) {
    // The host always starts at the fixed route "navigation_redirect_route", not at
    // startDestination. The caller's startDestination and finish reach only redirectRoute, which
    // is registered after the search destinations.
    NavHost(navController, startDestination = "navigation_redirect_route") {
        // Here the window id is fixed at 1, and only the search screen's view model factory
        // receives it.
        searchBookContentGrouping(navController, 1)
        redirectRoute(startDestination, navController, finish)
    }
}

/**
 * The command id is a required Int that defaults to -1. The same -1 is used when the entry carries
 * no argument bundle, and that value is passed unchanged to Command.getEnumFromId.
 */
private fun NavGraphBuilder.addSearchCommandInfoScreen(navController: NavHostController) =
    composable(
        route = "${SearchBookContentScreenRoutes.SearchBookContentAddSearchCommandInfoScreen.route}/{commandId}",
        arguments = listOf(navArgument("commandId") {
            type = NavType.IntType
            nullable = false
            defaultValue = -1
        })
    ) { backStackEntry ->
        val commandId = backStackEntry.arguments?.getInt("commandId") ?: -1
        AddSearchCommandInfoScreen(command = Command.getEnumFromId(commandId), navController = navController)
    }

private fun NavGraphBuilder.addSearchCommandScreen(navController: NavHostController) =
    composable(SearchBookContentScreenRoutes.SearchBookContentAddSearchCommandScreen.route) {
        // viewModel() inside a NavHost destination is scoped to this back stack entry, so the
        // instance survives recomposition and is cleared when the entry is popped.
        val viewModel = viewModel<AddSearchCommandViewModel>()
        val commandStateModel = viewModel.commandStateModel.collectAsStateWithLifecycle().value
        AddSearchCommandScreen(commandStateModel = commandStateModel, navController = navController)
    }

private fun NavGraphBuilder.chooseWordToSearch(navController: NavHostController) =
    composable(
        route = "${SearchBookContentScreenRoutes.ChooseWordToSearchScreen.route}/{productId}?words={words}",
        arguments = listOf(
            navArgument("productId") {
                type = NavType.LongType
                nullable = false
                defaultValue = -1L
            },
            navArgument("words") {
                type = NavType.StringArrayType
                nullable = false
                defaultValue = emptyArray<String>()
            }
        )
    ) { backStackEntry ->
        val productId = backStackEntry.arguments?.getLong("productId") ?: -1L
        val wordsArray = backStackEntry.arguments?.getStringArray("words")
        ChooseWordScreen(
            words = wordsArray ?: emptyArray<String>(),
            onWordSelected = { selectedWord ->
                navController.navigate(
                    SearchBookContentScreenRoutes.SearchBookContentScreen.withArgs(selectedWord, productId)
                )
            },
            onBackPressed = {
                navController.popBackStack()
            }
        )
    }

private fun NavGraphBuilder.createOrEditSearchRangeScreen(navController: NavHostController) =
    composable(
        route = "${SearchBookContentScreenRoutes.CreateOrEditCustomSearchRangeScreen.route}/{filterId}",
        arguments = listOf(
            navArgument("filterId") {
                type = NavType.LongType
                nullable = false
                defaultValue = -1L
            }
        )
    ) { backStackEntry ->
        val filterId = backStackEntry.arguments?.getLong("filterId") ?: -1L
        // The factory is used only when this entry's view model is first created. Later
        // recompositions reuse that instance, so filterId is read once per entry, and -1 reaches
        // the factory when no id was given.
        val viewModel = viewModel<CreateOrEditSearchRangeViewModel>(factory =
            CreateOrEditSearchRangeViewModelFactory(filterId = filterId)
        )
        val editStateModel = viewModel.editStateModel.collectAsStateWithLifecycle().value
        CreateOrEditCustomSearchRangeScreen(editStateModel = editStateModel, navController = navController)
    }

private fun NavGraphBuilder.filterResultsByBookScreen(navController: NavHostController) =
    composable(SearchBookContentScreenRoutes.FilterResultsByBookScreen.route) {
        val viewModel = viewModel<FilterResultsByBookViewModel>()
        val bookFilterStateModel = viewModel.bookFilterStateModel.collectAsStateWithLifecycle().value
        FilterResultsByBookScreen(bookFilterStateModel = bookFilterStateModel, navController = navController)
    }

/**
 * Public so other graphs can include the whole search flow. launchedFromWindowId is forwarded only
 * to the search screen, and the other destinations share just the controller.
 */
fun NavGraphBuilder.searchBookContentGrouping(navController: NavHostController, launchedFromWindowId: Int) {
    searchBookContentScreen(navController, launchedFromWindowId)
    searchBookContentOptionsOverview(navController)
    filterResultsByBookScreen(navController)
    setSearchRangeScreen(navController)
    createOrEditSearchRangeScreen(navController)
    searchHistory(navController)
    addSearchCommandScreen(navController)
    addSearchCommandInfoScreen(navController)
    chooseWordToSearch(navController)
    searchBookContentOptions(navController)
}

/**
 * An argument-free route whose screen gets only the controller, with no view model created here.
 */
private fun NavGraphBuilder.searchBookContentOptions(navController: NavHostController) = composable(
    route = SearchBookContentScreenRoutes.SearchBookContentOptionsScreen.route,
) {
    SearchBookContentOptionsScreen(navController = navController)
}

/**
 * Same argument-free pattern as the options screen, with the controller passed positionally.
 */
private fun NavGraphBuilder.searchBookContentOptionsOverview(navController: NavHostController) =
    composable(
        route = SearchBookContentScreenRoutes.SearchBookContentOptionsOverviewScreen.route,
    ) {
        SearchBookContentOptionsOverviewScreen(navController)
    }

private fun NavGraphBuilder.searchBookContentScreen(navController: NavHostController, launchedFromWindowId: Int) =
    composable(
        route = "${SearchBookContentScreenRoutes.SearchBookContentScreen.route}/{productId}?startingSearch={startingSearch}",
        arguments = listOf(navArgument("productId") {
            type = NavType.LongType
            defaultValue = -1L
        }, navArgument("startingSearch") {
            type = NavType.StringType
            nullable = false
            defaultValue = ""
        })
    ) {
        val productId = it.arguments?.getLong("productId") ?: -1L
        val startingSearch = it.arguments?.getString("startingSearch") ?: ""
        // A blank value skips decoding, so the view model receives an empty string rather than
        // whatever decoding would make of it. Any other value is treated as URL-encoded UTF-8 and
        // decoded once before it reaches the factory; one that does not decode (a "%" without two
        // hex digits after it) is kept as it is.
        val decodedSearch = if (startingSearch.isBlank()) "" else try {
            URLDecoder.decode(startingSearch, StandardCharsets.UTF_8.name())
        } catch (e: IllegalArgumentException) {
            startingSearch
        }
        // The decoded text, product id and window id go to the factory once, when the entry's view
        // model is created. For example, a starting search of "love%20thy" reaches it as "love
        // thy".
        val viewModel =
            viewModel<SearchBookContentViewModel>(factory =
            SearchBookContentViewModelFactory(decodedSearch, productId, launchedFromWindowId))
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the lifecycle owner: if a different owner is provided, the old observer is
        // removed before the new one is added. The view model is therefore never registered on two
        // lifecycles at once.
        DisposableEffect(lifecycleOwner) {
            // Obtain lifecycle for the current `NavBackStackEntry`
            val lifecycle = lifecycleOwner.lifecycle

            // Register the observer with the `LifecycleOwner`'s `Lifecycle`
            lifecycle.addObserver(viewModel)

            // When the effect leaves the Composition, remove the observer
            onDispose {
                lifecycle.removeObserver(viewModel)
            }
        }
        // Reading .value here recomposes the view each time the view model emits a new search
        // state. Collection pauses while the entry's lifecycle is below STARTED.
        val searchBook = viewModel.searchStateModel.collectAsStateWithLifecycle().value
        SearchBookContentView(searchStateModel = searchBook, navController = navController)
    }

private fun NavGraphBuilder.searchHistory(navController: NavHostController) =
    composable(SearchBookContentScreenRoutes.SearchBookContentHistoryScreen.route) {
        // The history view model takes no arguments, so the default factory creates it, scoped to
        // this entry.
        val viewModel = viewModel<SearchHistoryViewModel>()
        val searchHistoryStateModel = viewModel.historyStateModel.collectAsStateWithLifecycle().value
        SearchHistory(historyStateModel = searchHistoryStateModel, navController = navController)
    }

private fun NavGraphBuilder.setSearchRangeScreen(navController: NavHostController) =
    composable(SearchBookContentScreenRoutes.SetSearchRangeScreen.route) {
        val lifecycleOwner = LocalLifecycleOwner.current
        // The view model is fetched before the effect so that the same entry-scoped instance is
        // both observed and read for state. Passing it to addObserver requires it to be a
        // LifecycleObserver.
        val viewModel = viewModel<SetSearchRangeViewModel>()
        // Same registration pattern as the search screen: the observer lives exactly as long as
        // this destination stays in the composition.
        DisposableEffect(lifecycleOwner) {
            // Obtain lifecycle for the current `NavBackStackEntry`
            val lifecycle = lifecycleOwner.lifecycle

            // Register the observer with the `LifecycleOwner`'s `Lifecycle`
            lifecycle.addObserver(viewModel)

            // When the effect leaves the Composition, remove the observer
            onDispose {
                lifecycle.removeObserver(viewModel)
            }
        }
        // The current range state is passed down on each emission. The screen is left to change
        // routes through the shared controller.
        val rangeStateModel = viewModel.rangeStateModel.collectAsStateWithLifecycle().value
        SetSearchRangeScreen(rangeStateModel = rangeStateModel, navController = navController)
    }
