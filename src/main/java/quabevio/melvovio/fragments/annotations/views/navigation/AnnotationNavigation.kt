/*
 * Builds the navigation graph for the annotation screens shown inside a reading window.
 * AnnotationNavigation hosts a NavHost whose graph is filled by annotationsGrouping, which calls
 * one NavGraphBuilder extension per destination. Each extension declares a route template with
 * typed arguments and reads those arguments back from the back stack entry, with fallbacks. It
 * then builds that destination's view model through a factory and hands the view model's collected
 * state flows to a screen composable, together with the shared NavHostController. Many view models
 * are also registered as lifecycle observers while their destination is composed, and choosing a
 * highlight leaves this graph through MainViewPopupRepo.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument

import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.main.data.OpenMainViewPopup
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import unnamed.Annotation
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationChangeNoteEditorFontSizeViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationChangeNoteIconViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationChangeNoteIconViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationCreateHighlightViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationCreateHighlightViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditHighlighterViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditHighlighterViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditTagsViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditTagsViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.CategoryCreationOrEditViewModel
import quabevio.melvovio.fragments.annotations.viewModels.CategoryCreationOrEditViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.CategoryEditParentCategoryViewModel
import quabevio.melvovio.fragments.annotations.viewModels.CategoryEditParentCategoryViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.EnhancedNotesPurchaseViewModel
import quabevio.melvovio.fragments.annotations.viewModels.EnhancedNotesPurchaseViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.HighlighterCreationOrEditViewModel
import quabevio.melvovio.fragments.annotations.viewModels.HighlighterCreationOrEditViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.HighlighterSelectionViewModel
import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModel
import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.ReadingHistoryViewModel
import quabevio.melvovio.fragments.annotations.viewModels.ReadingHistoryViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.TagCreationOrEditViewModel
import quabevio.melvovio.fragments.annotations.viewModels.TagCreationOrEditViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.TagSelectionViewModel
import quabevio.melvovio.fragments.annotations.views.annotationScreens.categoryScreen.CategoryEditParentCategoryScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.categoryScreen.CategoryCreationOrEditScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen.AnnotationChooseHighlightScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen.AnnotationCreateHighlightScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen.AnnotationEditHighlighterScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen.AnnotationHighlightEditorScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen.HighlighterCreationOrEditorScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen.HighlighterSelectionScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen.AnnotationChangeNoteEditorFontSizeScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen.AnnotationChangeNoteIconScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen.AnnotationNoteEditorScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen.EnhancedNotesPurchaseScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.readingHistoryScreen.ReadingHistoryScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.savedPassagesScreen.AnnotationSavedPassageEditorScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.tagScreen.AnnotationEditTagsScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.tagScreen.TagCreationOrEditorScreen
import quabevio.melvovio.fragments.annotations.views.annotationScreens.tagScreen.TagSelectionScreen
import quabevio.melvovio.fragments.annotations.views.common.AnnotationOverview
import quabevio.melvovio.fragments.annotations.views.common.SortOptionsSheet

/**
 * Hosts the annotation graph for one window. windowId and containingWindowEnum are passed down to
 * the destinations that need them. The pop transitions default to the enter and exit lambdas
 * given, so a caller that sets only enterTransition and exitTransition gets the same animation
 * when going back.
 */
@Composable
internal fun AnnotationNavigation(
    startDestination: String,
    windowId: Int,
    containingWindowEnum: ContainingWindowEnum,
    annotationNavController: NavHostController,
    finish: () -> Unit,
    modifier: Modifier = Modifier,
    enterTransition:
        (
            AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition
        ) =
        { EnterTransition.None },
    exitTransition:
        (
            AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition
        ) =
        { ExitTransition.None },
    popEnterTransition:
        (
            AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition
        ) =
        enterTransition,
    popExitTransition:
        (
            AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition
        ) =
        exitTransition
) {
    // The NavHost always starts at the fixed "navigation_redirect_route" route, not at
    // startDestination. The requested destination is handed to redirectRoute below, together with
    // finish.
    NavHost(
        navController = annotationNavController,
        startDestination = "navigation_redirect_route",
        modifier = modifier,
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition
    ) {
        // Registers every annotation destination on this controller. The window id and window kind
        // given here are fixed for the whole graph, not read from routes.
        annotationsGrouping(
            windowId = windowId,
            containingWindowEnum = containingWindowEnum,
            navController = annotationNavController
        )
        // Registers the fixed start route. It receives the real startDestination and the finish
        // callback, so the choice of first screen and the way to close this graph both go through
        // it.
        redirectRoute(
            redirectRoute = startDestination,
            navController = annotationNavController,
            finish = finish
        )
    }
}

/**
 * Registers the screen for changing a note's icon. The annotation id comes from the route path,
 * and onViewModelChanged reports the view model to the caller.
 */
internal fun NavGraphBuilder.annotationChangeNoteIcon(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit = {}
) {
    // The id is a required path segment typed as Long. A route such as "<route>/42" yields
    // annotationId 42, and it falls back to -1 only when the entry carries no arguments at all.
    composable(
        "${AnnotationScreenRoutes.AnnotationChangeNoteIconScreen.route}/{annotationId}",
        arguments = listOf(
            navArgument("annotationId") {
                type = NavType.LongType
            }
        )
    ) { backStackEntry ->
        val annotationId =
            backStackEntry.arguments?.getLong("annotationId") ?: -1L

        // Inside a NavHost destination, viewModel() is scoped to this back stack entry. The
        // factory is used only when the entry has no instance yet, so later recompositions get the
        // same view model back.
        val viewModel: AnnotationChangeNoteIconViewModel = viewModel(
            factory = AnnotationChangeNoteIconViewModelFactory(annotationId = annotationId)
        )
        // This runs in the composable body, so the callback fires on every recomposition of this
        // destination, not just once.
        onViewModelChanged(viewModel)
        AnnotationChangeNoteIconScreen(
            containingWindowEnum = containingWindowEnum,
            editIconStateModel =
                viewModel.annotationChangeNoteIconStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
    }
}

/**
 * The screen's back only navigates up. Choosing a highlight leaves this graph through
 * navigateToCreateHighlight, using the window the screen was launched from.
 */
internal fun NavGraphBuilder.annotationChooseHighlight(navController: NavHostController) {
    // launchedFromWindowId is a required path segment. The annotation ids come as an optional
    // query parameter holding a long array. Without arguments the window id falls back to 1 and
    // the id list to an empty array.
    composable(
        "${AnnotationScreenRoutes.AnnotationChooseHighlightScreen.route}/{launchedFromWindowId}" +
            "?annotationIds={annotationIds}",
        arguments =
            listOf(
                navArgument("launchedFromWindowId") {
                    type = NavType.IntType
                },
                navArgument("annotationIds") {
                    type = NavType.LongArrayType
                }
            )
    ) { backStackEntry ->
        val launchedFromWindowId =
            backStackEntry.arguments?.getInt("launchedFromWindowId") ?: 1

        val annotationIds =
            backStackEntry.arguments?.getLongArray("annotationIds") ?: LongArray(0)

        // Remembered per launchedFromWindowId, so the screen gets the same lambda across
        // recompositions. A new lambda is built only when the window id changes. The selected
        // highlight's object id becomes the one-element selection passed on.
        val onNavigateAway: (Annotation) -> Unit =
            remember(launchedFromWindowId) {
                { createdHighlight ->
                    navigateToCreateHighlight(
                        windowId = launchedFromWindowId,
                        highlightIdsForSelection = longArrayOf(createdHighlight.GetObjectId())
                    )
                }
            }

        // Back stays inside this graph by navigating up. Selection leaves it through the popup
        // repository instead of this controller.
        AnnotationChooseHighlightScreen(
            annotationIds = annotationIds,
            onHighlightSelected = onNavigateAway,
            onBackPressed = { navController.navigateUp() }
        )
    }
}

/**
 * Opens the highlight creation for the window's selection over the main view; the highlights
 * given are the ones it offers to delete.
 */
internal fun navigateToCreateHighlight(windowId: Int, highlightIdsForSelection: LongArray) {
    // Does not use any NavHostController. It asks MainViewPopupRepo to open a popup whose starting
    // route is built by withArgs from the window id and highlight ids, and records the same window
    // id as the launching window.
    MainViewPopupRepo.openMainViewPopup(
        OpenMainViewPopup(
            startingRoute = AnnotationScreenRoutes.AnnotationCreateHighlightScreen.withArgs(windowId, highlightIdsForSelection),
            launchedFromWindowId = windowId
        )
    )
}

/**
 * Registers the create-highlight screen that navigateToCreateHighlight targets. Its view model
 * also observes this destination's lifecycle.
 */
internal fun NavGraphBuilder.annotationCreateHighlight(navController: NavHostController) {
    // Same route shape as the choose-highlight destination. The window id is a path segment and
    // the highlight ids are an optional long-array query parameter.
    composable(
        "${AnnotationScreenRoutes.AnnotationCreateHighlightScreen.route}/{launchedFromWindowId}" +
            "?highlightIdsForSelection={highlightIdsForSelection}",
        arguments =
            listOf(
                navArgument("launchedFromWindowId") {
                    type = NavType.IntType
                },
                navArgument("highlightIdsForSelection") {
                    type = NavType.LongArrayType
                }
            )
    ) { backStackEntry ->
        val launchedFromWindowId =
            backStackEntry.arguments?.getInt("launchedFromWindowId") ?: -1

        // With no arguments the window id falls back to -1, unlike the choose-highlight
        // destination, which uses 1, and the selection falls back to an empty array.
        val highlightIdsForSelection =
            backStackEntry.arguments?.getLongArray("highlightIdsForSelection") ?: LongArray(0)

        // Both route values go to the factory, which is used only the first time this entry
        // creates the view model.
        val viewModel: AnnotationCreateHighlightViewModel = viewModel(
            factory = AnnotationCreateHighlightViewModelFactory(
                launchedFromWindowId = launchedFromWindowId,
                highlightIdsForSelection = highlightIdsForSelection
            )
        )
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the lifecycle owner, so if the owner changes, the old registration is disposed
        // and a new one is added. onDispose removes the observer, so the view model stops
        // receiving events once this destination leaves composition.
        DisposableEffect(key1 = lifecycleOwner) {
            // The view model itself is the observer; its lifecycle callbacks decide what loads.
            val observer = viewModel
            // Adding an observer to a lifecycle that is already past CREATED replays the earlier
            // events to it, so the view model also sees the events that happened before this effect
            // ran.
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        // The screen receives the current value of createStateModel. collectAsStateWithLifecycle
        // collects only while the lifecycle is at least STARTED, and each new value recomposes the
        // screen.
        AnnotationCreateHighlightScreen(
            highlightStateModel =
                viewModel.createStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
    }
}

/**
 * Registers one route for editing any annotation. The annotation type id in the path picks which
 * view model and screen are built, and the optional query values are used only by the note editor
 * branch.
 */
internal fun NavGraphBuilder.annotationEdit(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit = {}
) {
    // The annotation id and type id are required path segments. The category, tag, creation kind
    // and creating window are query parameters. For example, "<route>/7/1?optCategoryId=3" opens
    // the note editor for annotation 7 with category 3.
    composable(
        route = "${AnnotationScreenRoutes.AnnotationEditScreen.route}/{annotationId}" +
            "/{annotationTypeId}?optCategoryId={optCategoryId}&optTagId={optTagId}" +
            "&optCreationEnumType={optCreationEnumType}&optCreatingFromWindow={optCreatingFromWindow}",
        arguments = listOf(
            navArgument("annotationId") {
                type = NavType.LongType
            },
            navArgument("annotationTypeId") {
                type = NavType.IntType
            },
            navArgument("optCategoryId") {
                type = NavType.LongType
            },
            navArgument("optTagId") {
                type = NavType.LongType
            },
            navArgument("optCreationEnumType") {
                type = NavType.IntType
            },
            navArgument("optCreatingFromWindow") {
                type = NavType.LongType
            }
        )
    ) { backStackEntry ->

        val annotationId =
            backStackEntry.arguments?.getLong("annotationId") ?: -1L
        // With no arguments the type id falls back to -1. No branch below matches -1, so the
        // destination then shows nothing.
        val annotationTypeId =
            backStackEntry.arguments?.getInt("annotationTypeId") ?: -1

        val optCategoryId = backStackEntry.arguments?.getLong("optCategoryId") ?: -1L

        val optTagId = backStackEntry.arguments?.getLong("optTagId") ?: -1L

        // Kept as a raw Int and passed as-is to the note editor factory. Its fallback is the
        // ordinal of NO_CREATION.
        val optCreationEnumTypeInt = backStackEntry.arguments?.getInt("optCreationEnumType")
            ?: AnnotationCreationEnum.NO_CREATION.ordinal

        // Declared as a Long route argument and read with getLong. With no arguments it falls back
        // to 1.
        val optCreatingFromWindow = backStackEntry.arguments?.getLong("optCreatingFromWindow") ?: 1L

        // Only type ids 1, 16 and 256 are handled. Any other id composes nothing for this route.
        when (annotationTypeId) {
            // Note
            1 -> {
                // The note editor factory receives every route value plus the window kind, in this
                // positional order. Reordering the arguments would silently swap values of the
                // same type, such as optCategoryId and optTagId, which are both Long.
                val viewModel: NoteEditorViewModel = viewModel(
                    factory =
                        NoteEditorViewModelFactory(
                            annotationId,
                            optCategoryId,
                            optTagId,
                            optCreationEnumTypeInt,
                            optCreatingFromWindow,
                            containingWindowEnum
                        )
                )
                // Reported on every recomposition, as with the other destinations.
                onViewModelChanged.invoke(viewModel)

                val lifecycleOwner = LocalLifecycleOwner.current
                // The note editor view model observes this entry's lifecycle while the branch is
                // composed. It is removed on dispose, including when the type branch stops being
                // composed.
                DisposableEffect(key1 = lifecycleOwner) {
                    val observer = viewModel
                    lifecycleOwner.lifecycle.addObserver(observer)

                    onDispose {
                        lifecycleOwner.lifecycle.removeObserver(observer)
                    }
                }

                // The note editor takes four separate state flows from one view model: editor,
                // toolbar, rich text editor and purchase state. Each is collected on its own, so
                // any one changing recomposes the screen.
                AnnotationNoteEditorScreen(
                    editStateModel =
                        viewModel.noteEditorStateModel
                            .collectAsStateWithLifecycle()
                            .value,
                    toolbarStateModel =
                        viewModel.noteEditorToolbarStateModel
                            .collectAsStateWithLifecycle()
                            .value,
                    quillStateModel =
                        viewModel.quillEditorStateModel
                            .collectAsStateWithLifecycle()
                            .value,
                    purchaseStateModel =
                        viewModel.noteEditorPurchaseStateModel
                            .collectAsStateWithLifecycle()
                            .value,
                    containingWindowEnum = containingWindowEnum,
                    annotationNavController = navController
                )
            }
            // Highlight
            16 -> {
                // Highlight and saved passage branches build the same view model type from the
                // annotation id alone. They differ only in the screen that renders
                // editHighlightStateModel.
                val viewModel: AnnotationEditViewModel = viewModel(
                    factory = AnnotationEditViewModelFactory(annotationId = annotationId)
                )
                onViewModelChanged(viewModel)
                AnnotationHighlightEditorScreen(
                    editStateModel =
                        viewModel.editHighlightStateModel
                            .collectAsStateWithLifecycle()
                            .value,
                    containingWindowEnum = containingWindowEnum,
                    annotationNavController = navController
                )
            }
            // Saved passage
            256 -> {
                // Uses the same view model class and state flow as the highlight branch. Only the
                // annotation id is passed, so the query values have no effect here.
                val viewModel: AnnotationEditViewModel = viewModel(
                    factory = AnnotationEditViewModelFactory(annotationId = annotationId)
                )
                onViewModelChanged(viewModel)
                AnnotationSavedPassageEditorScreen(
                    editStateModel =
                        viewModel.editHighlightStateModel
                            .collectAsStateWithLifecycle()
                            .value,
                    containingWindowEnum = containingWindowEnum,
                    annotationNavController = navController
                )
            }
        }
    }
}

/**
 * Registers the screen for changing which highlighter an annotation uses, keyed by annotation id
 * in the path.
 */
internal fun NavGraphBuilder.annotationEditHighlighter(navController: NavHostController) {
    composable(
        "${AnnotationScreenRoutes.AnnotationEditHighlighterScreen.route}/{annotationId}",
        arguments =
            listOf(
                navArgument("annotationId") {
                    type = NavType.LongType
                }
            )
    ) { backStackEntry ->
        val annotationId =
            backStackEntry.arguments?.getLong("annotationId") ?: -1L

        // With no arguments the annotation id falls back to -1 before it reaches the factory.
        val viewModel: AnnotationEditHighlighterViewModel =
            viewModel(factory = AnnotationEditHighlighterViewModelFactory(annotationId = annotationId))
        val lifecycleOwner = LocalLifecycleOwner.current
        // Same observer registration and removal as the other destinations, keyed on the current
        // lifecycle owner.
        DisposableEffect(key1 = lifecycleOwner) {
            val observer = viewModel
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        AnnotationEditHighlighterScreen(
            editHighlighterModel =
                viewModel.annotationEditHighlighterStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
    }
}

/**
 * Registers tag editing for one or more annotations. The path carries the edit mode as an Int, and
 * the optional "annotationId" query parameter carries a long array despite its singular name.
 */
internal fun NavGraphBuilder.annotationEditTags(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit = {}
) {
    // For example, "<route>/0?annotationId=..." supplies the mode and the id list. When arguments
    // are missing, the list falls back to empty and the mode to -1.
    composable(
        "${AnnotationScreenRoutes.AnnotationEditTagsScreen.route}/{editTagsEnum}" +
            "?annotationId={annotationId}",
        arguments =
            listOf(
                navArgument("editTagsEnum") {
                    type = NavType.IntType
                },
                navArgument("annotationId") {
                    type = NavType.LongArrayType
                }
            )
    ) { backStackEntry ->

        val annotationIds: LongArray =
            backStackEntry.arguments?.getLongArray("annotationId") ?: LongArray(0)
        // The raw Int mode is converted by getAnnotationEditTagsEnumFromId before reaching the
        // factory, so the view model only sees the enum.
        val editTagsEnumInt =
            backStackEntry.arguments?.getInt("editTagsEnum") ?: -1

        // Built from the id array and the converted mode, and used only when this entry has no
        // view model yet.
        val viewModel: AnnotationEditTagsViewModel =
            viewModel(
                factory =
                    AnnotationEditTagsViewModelFactory(
                        annotationIds = annotationIds,
                        editTagsEnum =
                            AnnotationEditTagsEnum.Companion.getAnnotationEditTagsEnumFromId(editTagsEnumInt)
                    )
            )
        onViewModelChanged.invoke(viewModel)

        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(key1 = lifecycleOwner) {
            // As on the other destinations, the view model itself observes the lifecycle.
            val observer = viewModel
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        AnnotationEditTagsScreen(
            containingWindowEnum = containingWindowEnum,
            annotationEditTagsStateModel =
                viewModel.annotationEditTagsStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            navController = navController
        )
    }
}

/**
 * Registers the annotation list. The four filters are all required Long path segments.
 * onNotesTabLoaded is invoked only when the graph sits in a split window.
 */
internal fun NavGraphBuilder.annotationOverview(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit = {},
    onNotesTabLoaded: () -> Unit = {}
) {
    // Every segment must be present for the route to match, so callers fill unused filters rather
    // than dropping them. For example, "<route>/-1/-1/1/-1" filters only by annotation type 1.
    composable(
        route = "${AnnotationScreenRoutes.AnnotationOverviewScreen.route}/{filterByTag}/" +
            "{filterByHighlighterId}/{annotationTypeId}/{categoryId}",
        arguments = listOf(
            navArgument("filterByTag") {
                type = NavType.LongType
            },
            navArgument("filterByHighlighterId") {
                type = NavType.LongType
            },
            navArgument("annotationTypeId") {
                type = NavType.LongType
            },
            navArgument("categoryId") {
                type = NavType.LongType
            }
        )
    ) { backStackEntry ->
        val filterByTagArg =
            backStackEntry.arguments?.getLong("filterByTag") ?: -1L

        val filterByHighlighterIdArg =
            backStackEntry.arguments?.getLong("filterByHighlighterId") ?: -1L

        val annotationTypeIdArg =
            backStackEntry.arguments?.getLong("annotationTypeId") ?: -1L

        val categoryIdArg =
            backStackEntry.arguments?.getLong("categoryId") ?: -1L

        // Scoped to this overview entry. The sort sheets read this same instance by looking up the
        // entry below them, so the overview must be composed before a sheet opens over it.
        val viewModel: AnnotationsOverviewViewModel =
            viewModel(
                factory =
                    AnnotationsOverviewViewModelFactory(
                        filterByTag = filterByTagArg,
                        filterByHighlighterId = filterByHighlighterIdArg,
                        annotationTypeId = annotationTypeIdArg,
                        categoryId = categoryIdArg
                    )
            )
        onViewModelChanged.invoke(viewModel)

        val lifecycleOwner = LocalLifecycleOwner.current
        // The overview view model observes this entry's lifecycle, registered and removed like the
        // other destinations.
        DisposableEffect(key1 = lifecycleOwner) {
            val observer = viewModel
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        // The FAB state is passed in as fabModel. The two names differ, so match on
        // the view model property when tracing data.
        AnnotationOverview(
            containingWindowEnum = containingWindowEnum,
            overviewModel =
                viewModel.annotationOverviewModel
                    .collectAsStateWithLifecycle()
                    .value,
            fabModel =
                viewModel.annotationsFABModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
        /* Run the data loading in split view. */
        if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            // Keyed on navController, so it runs once when this destination enters composition in
            // a split window. It runs again only if the controller instance changes. The graph
            // built by annotationsGrouping uses the default empty callback.
            LaunchedEffect(key1 = navController) {
                onNotesTabLoaded.invoke()
            }
        }
    }
}

/**
 * Registers every destination on one controller. No call here passes onViewModelChanged or
 * onNotesTabLoaded, so their defaults, which do nothing, are used throughout this graph.
 */
internal fun NavGraphBuilder.annotationsGrouping(
    windowId: Int,
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController
) {
    // Only the overview and the edit screens get the window kind. The readingHistory call also
    // gets the window id.
    annotationOverview(
        containingWindowEnum = containingWindowEnum,
        navController = navController
    )

    // Registers the two sort sheet dialogs, which depend on an overview entry sitting directly
    // below them on the back stack.
    sortOptionsModalSheet(navController = navController)

    annotationEdit(
        containingWindowEnum = containingWindowEnum,
        navController = navController
    )

    annotationChangeNoteIcon(
        containingWindowEnum = containingWindowEnum,
        navController = navController
    )

    purchaseEnhancedNotes(
        containingWindowEnum = containingWindowEnum,
        navController = navController
    )

    noteEditorChangeFontSize(
        containingWindowEnum = containingWindowEnum,
        navController = navController
    )

    annotationEditTags(
        containingWindowEnum = containingWindowEnum,
        navController = navController
    )

    annotationEditHighlighter(navController = navController)

    readingHistory(
        windowId = windowId,
        navController = navController
    )

    annotationCreateHighlight(navController = navController)

    annotationChooseHighlight(navController = navController)

    highlighterColorSelection(navController = navController)

    highlighterCreatorOrEditor(navController = navController)

    tagSelection(
        navController = navController,
        containingWindowEnum = containingWindowEnum
    )

    tagCreationOrEdit(
        containingWindowEnum = containingWindowEnum,
        navController = navController
    )

    categoryCreationOrEdit(
        containingWindowEnum = containingWindowEnum,
        navController = navController
    )

    categoryEditParentCategory(
        containingWindowEnum = containingWindowEnum,
        navController = navController
    )
}

/**
 * Registers creating or editing a category. The parent category id is a required path segment and
 * the category id an optional query parameter.
 */
internal fun NavGraphBuilder.categoryCreationOrEdit(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit = {}
) {
    // For example, "<route>/5" creates under parent 5, while "<route>/5?categoryId=9" targets
    // category 9. Both fall back to -1 when arguments are missing.
    composable(
        "${AnnotationScreenRoutes.CategoryCreationOrEditScreen.route}/{parentCategoryId}" +
            "?categoryId={categoryId}",
        arguments =
            listOf(
                navArgument("parentCategoryId") {
                    type = NavType.LongType
                },
                navArgument("categoryId") {
                    type = NavType.LongType
                }
            )
    ) { backStackEntry ->
        val parentCategoryId =
            backStackEntry.arguments?.getLong("parentCategoryId") ?: -1L

        val categoryIdFromArguments =
            backStackEntry.arguments?.getLong("categoryId") ?: -1L

        // Both ids go to the factory, which builds the view model only the first time for this
        // entry.
        val viewModel: CategoryCreationOrEditViewModel =
            viewModel(
                factory =
                    CategoryCreationOrEditViewModelFactory(
                        parentCategoryId = parentCategoryId,
                        categoryId = categoryIdFromArguments
                    )
            )
        onViewModelChanged.invoke(viewModel)

        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(key1 = lifecycleOwner) {
            val observer = viewModel
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        CategoryCreationOrEditScreen(
            containingWindowEnum = containingWindowEnum,
            categoryStateModel =
                viewModel.categoryStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
    }
}

/**
 * Registers moving a category or annotations under a parent category. Both values are query
 * parameters, with the annotation ids carried under the singular name "annotationId".
 */
internal fun NavGraphBuilder.categoryEditParentCategory(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit = {}
) {
    composable(
        route = "${AnnotationScreenRoutes.CategoryEditParentCategoryScreen.route}" +
            "?categoryId={categoryId}&annotationId={annotationId}",
        arguments = listOf(
            navArgument("categoryId") {
                type = NavType.LongType
            },
            navArgument("annotationId") {
                type = NavType.LongArrayType
            }
        )
    ) { backStackEntry ->
        val categoryId =
            backStackEntry.arguments?.getLong("categoryId") ?: -1L

        // The factory takes Array<Long>, so the primitive array is boxed here. A missing array
        // becomes an empty Array<Long>.
        val annotationIds: Array<Long> =
            backStackEntry.arguments?.getLongArray("annotationId")?.toTypedArray()
                ?: LongArray(0).toTypedArray()

        val viewModel: CategoryEditParentCategoryViewModel =
            viewModel(
                factory =
                    CategoryEditParentCategoryViewModelFactory(
                        categoryId = categoryId,
                        annotationIds = annotationIds
                    )
            )
        onViewModelChanged.invoke(viewModel)

        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(key1 = lifecycleOwner) {
            val observer = viewModel
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        CategoryEditParentCategoryScreen(
            containingWindowEnum = containingWindowEnum,
            categoryStateModel =
                viewModel.categoryEditParentCategoryStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
    }
}

/**
 * Registers the highlighter picker. It has no route arguments, so its view model is built without
 * a factory.
 */
internal fun NavGraphBuilder.highlighterColorSelection(navController: NavHostController) {
    composable(
        route = AnnotationScreenRoutes.HighlightColorSelectionScreen.route
    ) {
        // Created with the default factory for this entry, then registered as a lifecycle observer
        // like the others.
        val viewModel: HighlighterSelectionViewModel = viewModel()
        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(key1 = lifecycleOwner) {
            val observer = viewModel
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        HighlighterSelectionScreen(
            highlighterStateModel =
                viewModel.highlighterSelectionStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
    }
}

/**
 * Registers creating or editing a highlighter, keyed by highlighter id in the path. With no
 * arguments the id falls back to -1.
 */
internal fun NavGraphBuilder.highlighterCreatorOrEditor(navController: NavHostController) {
    composable(
        route = "${AnnotationScreenRoutes.HighlighterCreationOrEditorScreen.route}/{highlighterId}",
        arguments =
            listOf(
                navArgument("highlighterId") {
                    type = NavType.LongType
                }
            )
    ) { backStackEntry ->
        val highlighterIdArgument =
            backStackEntry.arguments?.getLong("highlighterId") ?: -1L
        // Built from the highlighter id through its factory. Later recompositions return the same
        // instance for this entry.
        val viewModel: HighlighterCreationOrEditViewModel =
            viewModel(
                factory =
                    HighlighterCreationOrEditViewModelFactory(
                        highlighterId = highlighterIdArgument
                    )
            )

        HighlighterCreationOrEditorScreen(
            highlighterStateModel =
                viewModel.highlighterStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
    }
}

/**
 * Registers the note editor font size chooser as a dialog destination. It is drawn over the entry
 * below it instead of replacing it.
 */
internal fun NavGraphBuilder.noteEditorChangeFontSize(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController
) {
    // Back press also dismisses. usePlatformDefaultWidth set to false lets the dialog content
    // choose its own width instead of the platform's default dialog width.
    dialog(
        route = AnnotationScreenRoutes.AnnotationChangeNoteEditorFontSizeScreen.route,
        // Allows tapping outside of the dialog to dismiss it.
        dialogProperties =
            DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
    ) {
        // This dialog entry gets its own view model, built with the default factory.
        val viewModel: AnnotationChangeNoteEditorFontSizeViewModel = viewModel()

        AnnotationChangeNoteEditorFontSizeScreen(
            fontSizeStateModel =
                viewModel.fontSizeStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            containingWindowEnum = containingWindowEnum,
            annotationNavController = navController
        )
    }
}

/**
 * The sort sheets the overview's sort button opens, drawn over the overview they sort; the
 * overview's own view model is taken from the entry below the sheet.
 */
internal fun NavGraphBuilder.sortOptionsModalSheet(navController: NavHostController) {
    // Registers two dialog routes with identical content. Both sort sheets show the same
    // SortOptionsSheet bound to the overview below.
    for (sheetRoute in listOf(AnnotationScreenRoutes.SortOptionsModalSheet.route, AnnotationScreenRoutes.collectionOptionsModalSheet.route)) {
        // The entry captured in the next line is remembered per sheet entry. It is read once when
        // the sheet first composes and stays fixed even if the back stack changes afterwards.
        dialog(route = sheetRoute) { backStackEntry ->
            val overviewEntry = remember(backStackEntry) { navController.previousBackStackEntry }
            // If nothing lies below the sheet, the dialog composes no content.
            if (overviewEntry != null) {
                // Takes the view model from the entry below instead of creating one here, and
                // gives no factory. It relies on that entry being the overview, which already
                // built its view model with AnnotationsOverviewViewModelFactory.
                val viewModel: AnnotationsOverviewViewModel = viewModel(overviewEntry)
                // Dismissing pops only the sheet, returning to the overview whose view model the
                // sheet used.
                SortOptionsSheet(
                    overviewModel = viewModel.annotationOverviewModel.collectAsStateWithLifecycle().value,
                    onDismiss = { navController.popBackStack() }
                )
            }
        }
    }
}

/**
 * Registers the enhanced notes purchase screen. A Boolean query parameter records where it was
 * launched from.
 */
internal fun NavGraphBuilder.purchaseEnhancedNotes(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController
) {
    composable(
        "${AnnotationScreenRoutes.AnnotationPurchaseEnhancedNotesScreen.route}" +
            "?launchSource={launchSource}",
        arguments =
            listOf(
                navArgument("launchSource") {
                    type = NavType.BoolType
                }
            )
    ) { backStackEntry ->
        // Extract the launch source from the navigation arguments
        val launchSourceArgument =
            backStackEntry.arguments?.getBoolean("launchSource") ?: false

        // Convert the launch source flag to a LaunchSource
        val launchSource =
            when (launchSourceArgument) {
                // A true flag maps to Url and a false one to NoteScreen. A missing flag reads as
                // false and so counts as NoteScreen.
                true -> EnhancedNotesPurchaseViewModel.Companion.LaunchSource.Url
                false -> EnhancedNotesPurchaseViewModel.Companion.LaunchSource.NoteScreen
            }

        // The launch source is fixed when this entry first builds its view model.
        val viewModel: EnhancedNotesPurchaseViewModel =
            viewModel(
                factory =
                    EnhancedNotesPurchaseViewModelFactory(
                        launchSource = launchSource
                    )
            )

        EnhancedNotesPurchaseScreen(
            purchaseStateModel =
                viewModel.enhancedNotesPurchaseStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            containingWindowEnum = containingWindowEnum,
            annotationNavController = navController
        )
    }
}

/**
 * Registers reading history. Its window id comes from the graph builder, not from the route, so
 * every entry of this destination uses the window the graph was built for.
 */
internal fun NavGraphBuilder.readingHistory(
    windowId: Int,
    navController: NavHostController
) {
    composable(
        route = AnnotationScreenRoutes.ReadingHistoryScreen.route
    ) {
        // The factory receives the window id captured when the graph was built.
        val viewModel: ReadingHistoryViewModel =
            viewModel(
                factory =
                    ReadingHistoryViewModelFactory(
                        windowId = windowId
                    )
            )

        ReadingHistoryScreen(
            readingHistoryStateModel =
                viewModel.readingHistoryStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
    }
}

/**
 * Registers creating or editing a tag, keyed by tag id in the path. With no arguments the id falls
 * back to -1.
 */
internal fun NavGraphBuilder.tagCreationOrEdit(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit = {}
) {
    composable(
        "${AnnotationScreenRoutes.TagCreationOrEditScreen.route}/{tagId}",
        arguments =
            listOf(
                navArgument("tagId") {
                    type = NavType.LongType
                }
            )
    ) { backStackEntry ->
        val tagId =
            backStackEntry.arguments?.getLong("tagId") ?: -1L
        // Built from the tag id, then reported through onViewModelChanged on each recomposition.
        val viewModel: TagCreationOrEditViewModel =
            viewModel(factory = TagCreationOrEditViewModelFactory(tagId = tagId))
        onViewModelChanged.invoke(viewModel)

        TagCreationOrEditorScreen(
            containingWindowEnum = containingWindowEnum,
            tagStateModel =
                viewModel.tagCreationOrEditStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            annotationNavController = navController
        )
    }
}

/**
 * Registers the tag picker. It has no route arguments, so its view model needs no factory.
 */
internal fun NavGraphBuilder.tagSelection(
    navController: NavHostController,
    containingWindowEnum: ContainingWindowEnum,
    onViewModelChanged: (ViewModel) -> Unit = {}
) {
    composable(
        route = AnnotationScreenRoutes.TagSelectionScreen.route
    ) {
        // Created with the default factory for this entry, reported to the caller, then registered
        // as a lifecycle observer until the destination leaves composition.
        val viewModel: TagSelectionViewModel = viewModel()
        onViewModelChanged.invoke(viewModel)

        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(key1 = lifecycleOwner) {
            val observer = viewModel
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        TagSelectionScreen(
            tagStateModel =
                viewModel.tagSelectionStateModel
                    .collectAsStateWithLifecycle()
                    .value,
            containingWindowEnum = containingWindowEnum,
            annotationNavController = navController
        )
    }
}
