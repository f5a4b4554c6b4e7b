/*
 * Builds the library section's Compose navigation: LibraryNavigation hosts a NavHost whose start
 * is a nested library graph, and libraryGraph fills that graph with the library screens, a
 * redirect entry and the subscription-volume and store product destinations. The view models
 * passed in from outside are shared by every destination, while some destinations build their own
 * view model through a factory fed by route arguments. Route arguments are read from each back
 * stack entry's bundle, and a missing product id falls back to -1L. The subscription volume
 * screens tie their view model to the start and stop of the lifecycle. The filter and
 * renew-previous screens read picker state from SubscriptionVolumesRepo and pop the back stack
 * when none is there.
 */
package quabevio.melvovio.fragments.library.views.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navigation

import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.libraryRepo.SubscriptionVolumesRepo
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.viewModels.LibraryVideoScreenViewModel
import quabevio.melvovio.fragments.library.viewModels.LibraryVideoScreenViewModelFactory
import quabevio.melvovio.fragments.library.viewModels.LibraryVideoSearchScreenViewModel
import quabevio.melvovio.fragments.library.viewModels.LibraryVideoSearchScreenViewModelFactory
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumePickerViewModel
import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumePickerViewModelFactory
import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumesViewModel
import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumesViewModelFactory
import quabevio.melvovio.fragments.library.views.common.LibraryFirstRunTutorialScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.BookSetScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.MainLibraryScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen.ManageAudioDownloadsScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen.NotificationsScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.offloadResourcesScreen.LibraryOffloadResourcesScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.searchScreen.SearchScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.settingsScreen.SettingsScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.storageOverviewScreen.StorageOverviewScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens.SubscriptionVolumeFilterScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens.SubscriptionVolumePickerScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens.SubscriptionVolumeRenewPreviousScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens.SubscriptionVolumesScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.unhideScreen.UnhideScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.updatesScreen.UpdatesScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen.LibraryVideoScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen.LibraryVideoSearchScreen
import quabevio.melvovio.store.product.views.navigation.storeProductPage
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModel
import quabevio.melvovio.store.viewModels.WishListViewModel

import core.otFoundation.analytics.AnalyticsParam

/**
 * Composable root of the library's navigation; the startDestination argument is not the NavHost's
 * start but is passed on to libraryGraph, which hands it to redirectRoute.
 */
@Composable
fun LibraryNavigation(
    startDestination: String,
    libraryViewModel: LibraryViewModel,
    recommendedSubscriptionViewModel: RecommendedSubscriptionAdViewModel,
    wishListViewModel: WishListViewModel,
    libraryNavController: NavHostController
) {
    // The host always starts at the nested graph route, so entering the library means entering the
    // graph below, which opens at its own "navigation_redirect_route" start.
    NavHost(
        navController = libraryNavController,
        startDestination = LibraryScreenRoutes.LibraryGraphRoute.route,
    ) {
        libraryGraph(
            startDestination = startDestination,
            libraryViewModel = libraryViewModel,
            recommendedSubscriptionViewModel = recommendedSubscriptionViewModel,
            wishListViewModel = wishListViewModel,
            libraryNavController = libraryNavController
        )
    }
}

/**
 * Registers the nested library graph on any NavGraphBuilder, so it can be added to another host as
 * well as the one in LibraryNavigation; every destination shares the same passed-in view models
 * and controller.
 */
fun NavGraphBuilder.libraryGraph(
    startDestination: String,
    libraryViewModel: LibraryViewModel,
    recommendedSubscriptionViewModel: RecommendedSubscriptionAdViewModel,
    wishListViewModel: WishListViewModel,
    libraryNavController: NavHostController
) {
    // The graph's start is the fixed string "navigation_redirect_route", not the startDestination
    // parameter; that parameter reaches only the redirectRoute call at the end of this block.
    navigation(
        startDestination = "navigation_redirect_route",
        route = LibraryScreenRoutes.LibraryGraphRoute.route,
    ) {
        // Define the nested graph destinations
        composable(route = LibraryScreenRoutes.MainLibraryScreen.route) {
            LaunchedEffect(Unit) {
            }
            // Box stacks its children in order, so the tutorial composed after the main screen is
            // drawn on top of it.
            Box(Modifier, Alignment.TopStart) {
                MainLibraryScreen(
                    libraryViewModel = libraryViewModel,
                    recommendedSubscriptionViewModel = recommendedSubscriptionViewModel,
                    wishListViewModel = wishListViewModel,
                    libraryNavController = libraryNavController
                )
                // The first-run tutorial shows only when its flag is true and the subscription
                // tutorial flag is false; if both are true, only the main screen shows.
                if (libraryViewModel.showLibraryFirstRunTutorial.value && !libraryViewModel.shouldShowSubscriptionTutorial.value) {
                    LibraryFirstRunTutorialScreen(libraryViewModel = libraryViewModel)
                }
            }
        }

        composable(route = LibraryScreenRoutes.SearchScreen.route) {
            SearchScreen(
                libraryViewModel = libraryViewModel,
                libraryNavController = libraryNavController
            )
        }

        // productId is a path segment and optTabIndexArg an optional query parameter, both with -1
        // defaults. Navigating to "<BookSetScreen route>/42" gives bookSetId 42 and
        // optStartTabIndex -1, and adding "?optTabIndexArg=2" gives tab 2.
        composable(
            route = "${LibraryScreenRoutes.BookSetScreen.route}/{productId}?optTabIndexArg={optTabIndexArg}",
            arguments = listOf(
                navArgument("productId") {
                    type = NavType.LongType
                    defaultValue = -1L
                },
                navArgument("optTabIndexArg") {
                    type = NavType.IntType
                    defaultValue = -1
                }
            ),
        ) { backStackEntry ->
            val productId = backStackEntry.arguments?.getLong("productId")
                ?: -1L
            // The elvis fallbacks apply only when the arguments bundle itself is null; a missing
            // but declared argument already gets its default from navArgument.
            val optTabIndexArg = backStackEntry.arguments?.getInt("optTabIndexArg")
                ?: -1
            BookSetScreen(
                libraryViewModel = libraryViewModel,
                libraryNavController = libraryNavController,
                bookSetId = productId,
                optStartTabIndex = optTabIndexArg,
            )
        }



        // Both segments have no default, so a route must supply both, for example "<VideoScreen
        // route>/42/home", giving productId 42 and source "home".
        val videoScreenRouteWithArguments = LibraryScreenRoutes.VideoScreen.route + "/{productId}/{source}"
        composable(
            route = videoScreenRouteWithArguments,
            arguments = listOf(
                navArgument("productId") { type = NavType.LongType },
                navArgument("source") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val productId = backStackEntry.arguments?.getLong("productId") ?: -1L
            val source = backStackEntry.arguments?.getString("source") ?: "unknown"
            // Keyed on Unit, the event is logged once each time this destination enters
            // composition, not on every recomposition.
            LaunchedEffect(Unit) {
                AnalyticsDelegate.logEvent(
                    eventContext = "library",
                    eventName = "video_screen_opened",
                    AnalyticsParam("product_id", productId),
                    AnalyticsParam("source", source)
                )
            }
            // viewModel() scopes the instance to this back stack entry, so the factory runs only
            // when the entry has no such view model yet. isGrid and libraryViewMode are read at
            // that moment, and later changes in libraryViewModel do not reach an existing
            // instance.
            val viewModel: LibraryVideoScreenViewModel = viewModel(
                factory = LibraryVideoScreenViewModelFactory(
                    productId = productId,
                    isGrid = libraryViewModel.isGridView.value,
                    libraryViewMode = libraryViewModel.libraryViewMode.value
                )
            )
            // Collection pauses while the lifecycle is below STARTED; the screen gets the latest
            // state model value on each recomposition.
            val stateModel = viewModel.videoScreenStateModel.collectAsStateWithLifecycle()
            LibraryVideoScreen(
                videoStateModel = stateModel.value,
                libraryNavController = libraryNavController
            )
        }

        // Video search screen
        val videoSearchRouteWithArguments = LibraryScreenRoutes.VideoSearchScreen.route + "/{productId}"
        composable(
            route = videoSearchRouteWithArguments,
            arguments = listOf(
                navArgument("productId") { type = NavType.LongType }
            )
        ) { backStackEntry ->
            val productId = backStackEntry.arguments?.getLong("productId") ?: -1L
            // Same per-entry scoping as the video screen: the grid flag and view mode are captured
            // once, when this entry first creates its view model.
            val viewModel: LibraryVideoSearchScreenViewModel = viewModel(
                factory = LibraryVideoSearchScreenViewModelFactory(
                    productId = productId,
                    isGrid = libraryViewModel.isGridView.value,
                    libraryViewMode = libraryViewModel.libraryViewMode.value
                )
            )
            val stateModel = viewModel.searchStateModel.collectAsStateWithLifecycle()
            LibraryVideoSearchScreen(
                searchStateModel = stateModel.value,
                libraryNavController = libraryNavController
            )
        }

        // These argument-free destinations differ only in the screen they show; each receives the
        // shared libraryViewModel and controller and nothing else.
        composable(route = LibraryScreenRoutes.NotificationsScreen.route) {
            NotificationsScreen(
                libraryViewModel = libraryViewModel,
                wishListViewModel = wishListViewModel,
                libraryNavController = libraryNavController
            )
        }

        composable(route = LibraryScreenRoutes.SettingsScreen.route) {
            SettingsScreen(
                libraryViewModel = libraryViewModel,
                libraryNavController = libraryNavController
            )
        }

        composable(route = LibraryScreenRoutes.UpdatesScreen.route) {
            UpdatesScreen(
                libraryViewModel = libraryViewModel,
                libraryNavController = libraryNavController
            )
        }

        composable(route = LibraryScreenRoutes.StorageOverviewScreen.route) {
            StorageOverviewScreen(
                libraryViewModel = libraryViewModel,
                libraryNavController = libraryNavController
            )
        }

        composable(route = LibraryScreenRoutes.OffloadResourcesScreen.route) {
            LibraryOffloadResourcesScreen(
                libraryViewModel = libraryViewModel,
                libraryNavController = libraryNavController
            )
        }

        composable(route = LibraryScreenRoutes.UnhideScreen.route) {
            UnhideScreen(
                libraryViewModel = libraryViewModel,
                libraryNavController = libraryNavController
            )
        }

        // Manage Audio Data Screen
        composable(
            route = "${LibraryScreenRoutes.ManageAudioDataScreen.route}/{productId}/{layoutVariant}",
            arguments = listOf(
                navArgument("productId") {
                    // Neither argument has a default, so callers must supply both, for example
                    // "<ManageAudioDataScreen route>/42/1".
                    type = NavType.LongType
                },
                navArgument("layoutVariant") {
                    type = NavType.IntType
                }
            )
        ) { backStackEntry ->
            val productId = backStackEntry.arguments?.getLong("productId") ?: -1L
            // Bundle.getInt yields an Int, so this is null only when the whole arguments bundle is
            // null.
            val layoutVariantOrdinal = backStackEntry.arguments?.getInt("layoutVariant")
            // The ordinal is mapped through ManageAudioLayoutVariantEnum. DOWNLOAD_DATA is used
            // when the bundle is null or the lookup returns null; for example, route ".../42/1"
            // passes ordinal 1 to the lookup.
            val layoutVariant = layoutVariantOrdinal?.let {
                ManageAudioLayoutVariantEnum.getLayoutVariantFromOrdinal(layoutVariantOrdinal)
            } ?: ManageAudioLayoutVariantEnum.DOWNLOAD_DATA
            // Unlike the video screen's LaunchedEffect, this call sits directly in the composable
            // body, so it runs on every composition of this destination, including recompositions.
            AnalyticsDelegate.logEvent(
                eventContext = "library",
                eventName = "open_audio_downloads",
                AnalyticsParam("product_id", productId)
            )
            ManageAudioDownloadsScreen(
                libraryViewModel = libraryViewModel,
                libraryNavController = libraryNavController,
                productId = productId,
                variant = layoutVariant
            )
        }
        // Gives redirectRoute the caller's startDestination, the library controller and
        // onCloseLibrary as the finish callback.
        redirectRoute(
            redirectRoute = startDestination,
            navController = libraryNavController,
            finish = libraryViewModel::onCloseLibrary
        )
        // Adds the subscription volume destinations to this same nested graph, so they share its
        // back stack and controller.
        subscriptionVolume(libraryViewModel, libraryNavController)
    }
}

/**
 * Adds the subscription volume list, picker, filter and renew-previous destinations, then the
 * store product page. The first two build view models per back stack entry; the last two depend on
 * a picker view model held in SubscriptionVolumesRepo.
 */
private fun NavGraphBuilder.subscriptionVolume(libraryViewModel: LibraryViewModel, navController: NavHostController) {
    // Example route: "<SubscriptionVolumeScreen route>/42" opens the volume list for product 42;
    // with no bundle the id becomes -1L.
    val volumesRoute = "${LibraryScreenRoutes.SubscriptionVolumeScreen.route}/{productId}"
    composable(
        route = volumesRoute,
        arguments = listOf(
            navArgument("productId") {
                type = NavType.LongType
            }
        )
    ) { backStackEntry ->
        val productId = backStackEntry.arguments?.getLong("productId") ?: -1L
        // One SubscriptionVolumesViewModel per back stack entry; the factory's productId is fixed
        // for the entry's life.
        val viewModel: SubscriptionVolumesViewModel = viewModel(
            factory = SubscriptionVolumesViewModelFactory(
                productId = productId
            )
        )
        // The view model is itself registered as a lifecycle observer, so it must implement
        // LifecycleObserver. It is attached on each ON_START and detached on ON_STOP.
        val owner = LocalLifecycleOwner.current
        // Keyed on owner, so a different lifecycle owner disposes this effect and registers a new
        // forwarding observer. When added on ON_START, the view model is brought to the owner's
        // current state and receives the events up to STARTED.
        DisposableEffect(owner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    // Attaching only while started means the view model receives lifecycle events
                    // during each visible period rather than across the whole entry life.
                    Lifecycle.Event.ON_START -> owner.lifecycle.addObserver(viewModel)
                    Lifecycle.Event.ON_STOP -> owner.lifecycle.removeObserver(viewModel)
                    else -> {}
                }
            }

            // Add the observer to the lifecycle
            owner.lifecycle.addObserver(observer)

            // Remove the observer when the effect leaves the Composition
            onDispose {
                owner.lifecycle.removeObserver(observer)
            }
        }
        // The volumes screen also gets the shared libraryViewModel, which the picker screen below
        // does not.
        val volumesState = viewModel.volumesStateModel.collectAsStateWithLifecycle()
        SubscriptionVolumesScreen(
            libraryViewModel = libraryViewModel,
            subVolumesStateModel = volumesState.value,
            navController = navController
        )
    }

    // Mirrors the volume list destination: same productId argument, per-entry factory view model
    // and start/stop forwarding, with the picker's own view model and screen.
    val volumePickerRoute = "${LibraryScreenRoutes.SubscriptionVolumePickerScreen.route}/{productId}"
    composable(
        route = volumePickerRoute,
        arguments = listOf(
            navArgument("productId") {
                type = NavType.LongType
            }
        )
    ) { backStackEntry ->
        val productId = backStackEntry.arguments?.getLong("productId") ?: -1L
        val viewModel: SubscriptionVolumePickerViewModel = viewModel(
            factory = SubscriptionVolumePickerViewModelFactory(
                productId = productId
            )
        )
        val owner = LocalLifecycleOwner.current
        // Same forwarding as the volume list: the picker view model observes the owner's lifecycle
        // only between ON_START and ON_STOP.
        DisposableEffect(owner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> owner.lifecycle.addObserver(viewModel)
                    Lifecycle.Event.ON_STOP -> owner.lifecycle.removeObserver(viewModel)
                    else -> {}
                }
            }

            // Add the observer to the lifecycle
            owner.lifecycle.addObserver(observer)

            // Remove the observer when the effect leaves the Composition
            onDispose {
                owner.lifecycle.removeObserver(observer)
            }
        }
        val volumesState = viewModel.volumesStateModel.collectAsStateWithLifecycle()
        SubscriptionVolumePickerScreen(
            pickerStateModel = volumesState.value,
            navController = navController
        )
    }

    val volumeFilterRoute = "" +
        LibraryScreenRoutes.SubscriptionVolumeFilterScreen.route
    // Takes no arguments; its state comes from the picker view model held in
    // SubscriptionVolumesRepo rather than from a per-entry view model.
    composable(
        route = volumeFilterRoute
    ) {
        // The repo field is read on each composition. When it is null, popBackStack runs during
        // composition and nothing is shown.
        val subscriptionPickerViewModel = SubscriptionVolumesRepo.subscriptionPickerViewModel
        if (subscriptionPickerViewModel != null) {
            // collectAsState collects while this content is composed, with no lifecycle pause,
            // unlike the per-entry destinations above.
            val volumesState = subscriptionPickerViewModel.volumesStateModel.collectAsState()
            SubscriptionVolumeFilterScreen(
                pickerStateModel = volumesState.value,
                navController = navController
            )
        } else {
            navController.popBackStack()
        }
    }

    // Same pattern as the filter screen: it reads the picker view model from
    // SubscriptionVolumesRepo and leaves the screen when that view model is null.
    composable(
        route = LibraryScreenRoutes.SubscriptionVolumeRenewPreviousScreen.route
    ) {
        val subscriptionPickerViewModel = SubscriptionVolumesRepo.subscriptionPickerViewModel
        if (subscriptionPickerViewModel != null) {
            val volumesState = subscriptionPickerViewModel.volumesStateModel.collectAsState()
            SubscriptionVolumeRenewPreviousScreen(
                pickerStateModel = volumesState.value,
                navController = navController
            )
        } else {
            navController.popBackStack()
        }
    }
    // Called inside the nested graph's builder, so the store product page destinations join the
    // library graph and use the same controller.
    storeProductPage(navController = navController)
}
