/*
 * Builds the navigation graph for the resource guide pane and the composable destinations it
 * holds. ResourceGuideNavigation creates the NavHost, and resourceGuideGrouping adds the related
 * content, word choice, image, annotation, video and lookup destinations, with the reader web view
 * added beside them. Every destination shares one NavHostController, so screens move within this
 * pane's own back stack. Destinations that create a ViewModel hand it to onViewModelChanged so the
 * caller can follow the active one. Route arguments travel in the path or query string, and the
 * related content route URL-decodes its topic before building its ViewModel.
 */
package quabevio.melvovio.fragments.study.views.navigation

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import quabevio.melvovio.R
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.navigation.annotationsSplitGrouping
import quabevio.melvovio.fragments.reader.view.navigation.bibleWebViewSplitWindow
import quabevio.melvovio.fragments.search.views.ChooseWordScreen
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.fragments.study.viewModels.LookupViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentImageViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentImageViewModelFactory
import quabevio.melvovio.fragments.study.viewModels.RelatedContentPageViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentPageViewModelFactory
import quabevio.melvovio.fragments.study.viewModels.RelatedContentQueryWindowType
import quabevio.melvovio.fragments.study.views.LookupView
import quabevio.melvovio.fragments.study.views.RGTouchImageViewer
import quabevio.melvovio.fragments.study.views.ResourceGuide
import quabevio.melvovio.fragments.video.views.navigation.videoScreen
import quabevio.melvovio.themes.QuabeVioTheme
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.results.IRCSection
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * startDestination is not the NavHost's own start route: it is handed to redirectRoute.
 * splitWindowDragResizing reaches only the reader web view destinations.
 */
@Composable
fun ResourceGuideNavigation(
    startDestination: String,
    containingWindowEnum: ContainingWindowEnum,
    relatedContentQueryWindowType: RelatedContentQueryWindowType,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit,
    splitWindowDragResizing: Boolean
) {
    // Starts at the redirect route, which forwards to startDestination
    NavHost(
        navController,
        startDestination = "navigation_redirect_route"
    )
    {
        resourceGuideGrouping(
            containingWindowEnum,
            relatedContentQueryWindowType,
            navController,
            onViewModelChanged
        )

        // Only this destination receives the drag-resizing flag; the resource guide screens do not
        // get it.
        bibleWebViewSplitWindow(
            7,
            splitWindowDragResizing,
            onViewModelChanged
        )

        // The NavHost needs a destination whose route matches the start route string above, and
        // this call takes the caller's startDestination.
        redirectRoute(startDestination, navController)
    }
}

/**
 * Shows a list of candidate words. Picking one opens the related content screen for that word, and
 * back pops this entry off the shared back stack.
 */
fun NavGraphBuilder.chooseWordToLookup(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController
) {
    // "words" is an optional query argument, so navigating to the bare route still matches this
    // destination.
    composable(
        route = ResourceGuideRoutes.ChooseWordToLookup.route + "?words={words}",
        arguments = listOf(
            navArgument("words")
            {
                type = NavType.StringArrayType
                nullable = false
                // With no words in the route, the screen gets this empty array rather than a
                // missing argument.
                defaultValue = arrayOf<String>()
            }
        )
    ) { navBackStack ->
        val words = navBackStack.arguments?.getStringArray("words") ?: arrayOf()
        // In a split window a BackHandler is registered with enabled = false, and a disabled
        // handler does not intercept back presses.
        if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            BackHandler(enabled = false, onBack = {})
        }
        ChooseWordScreen(
            words = words,
            onWordSelected = {
                navController.navigate(
                    ResourceGuideRoutes.RelatedContentScreen.withArgs(
                        topic = it
                    )
                )
            },
            onBackPressed = {
                navController.popBackStack()
            }
        )
    }
}

fun NavGraphBuilder.lookupScreen(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit
) {
    composable(
        route = ResourceGuideRoutes.LookupScreen.route
    )
    {
        // Inside a NavHost destination the ViewModel is scoped to this back stack entry. The same
        // instance survives recomposition and is cleared when the entry is popped.
        val viewModel = viewModel<LookupViewModel>()
        // Runs on every recomposition of this destination, not just once, and passes the same
        // instance while the entry lives.
        onViewModelChanged(viewModel)

        if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            BackHandler(enabled = false, onBack = {})
        }

        // Collects only while the lifecycle is at least STARTED, and each new state recomposes
        // LookupView.
        LookupView(
            lookupStateModel = viewModel.lookupStateModel.collectAsStateWithLifecycle()
                .value,
            navController = navController
        )
    }
}

fun NavGraphBuilder.relatedContentImageScreen(
    containingWindowEnum: ContainingWindowEnum,
    relatedContentQueryWindowType: RelatedContentQueryWindowType,
    onViewModelChanged: (ViewModel) -> Unit,
    navController: NavHostController,
) {
    composable(
        route = ResourceGuideRoutes.RelatedContentImageScreen.route
    ) {
        // The factory is used only when this entry has no stored instance yet. A later change to
        // relatedContentQueryWindowType does not rebuild the ViewModel.
        val viewModel = viewModel<RelatedContentImageViewModel>(
            factory = RelatedContentImageViewModelFactory(
                relatedContentQueryWindowType = relatedContentQueryWindowType,
            )
        )
        onViewModelChanged(viewModel)

        if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            BackHandler(enabled = false, onBack = {})
        }

        // Any null bitmap, whatever the reason, shows the error text instead of the viewer. A
        // non-null bitmap switches to RGTouchImageViewer on the next recomposition.
        when (viewModel.bitmap.collectAsStateWithLifecycle().value != null) {
            true -> {
                RGTouchImageViewer(
                    containingWindowEnum,
                    viewModel,
                    navController)
            }

            false -> {
                // Centres the error message in the whole pane, using the theme's foreground colour
                // and font.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = R.string.error_cannot_open_file),
                        color = QuabeVioTheme.colors.otMainForeground,
                        fontSize = 18.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    )
                }
            }
        }
    }
}

@SuppressLint("RestrictedApi")
fun NavGraphBuilder.relatedContentScreen(
    containingWindowEnum: ContainingWindowEnum,
    relatedContentQueryWindowType: RelatedContentQueryWindowType,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit
) {
    // Both arguments are path segments, so a URL such as route/true/grace fills checkPassedQuery =
    // true and topic = "grace".
    composable(
        route = ResourceGuideRoutes.RelatedContentScreen.route + "/{checkPassedQuery}/{topic}",
        arguments = listOf(
            navArgument("checkPassedQuery")
            {
                // BoolType parses the path segment text "true" or "false". The default applies
                // only when the argument is absent.
                type = NavType.BoolType
                nullable = false
                defaultValue = false
            },
            navArgument("topic")
            {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
        )
    ) { navBackStack ->
        val checkPassedQuery = navBackStack.arguments?.getBoolean("checkPassedQuery") ?: false
        // A missing topic becomes the empty string, so the factory never gets null; withArgs
        // URL-encoded it, so it is decoded once here ("a+b" back to "a b").
        val topic = navBackStack.arguments?.getString("topic")?.let { URLDecoder.decode(it, StandardCharsets.UTF_8.name()) } ?: ""

        // As with the image screen, these constructor values are fixed when the entry first
        // creates its ViewModel. Returning to the same entry reuses it, even if the arguments
        // would now differ.
        val viewModel = viewModel<RelatedContentPageViewModel>(
            factory = RelatedContentPageViewModelFactory(
                checkPassedQuery = checkPassedQuery,
                topic = topic,
                relatedContentQueryWindowType = relatedContentQueryWindowType,
            )
        )
        onViewModelChanged(viewModel)

        // Popups use the popup background, and every other window kind uses the bottom bar
        // background. The chosen colour reaches ResourceGuide through LocalBackgroundColor.
        val bottomBarColor = when (containingWindowEnum) {
            ContainingWindowEnum.POPUP -> QuabeVioTheme.colors.otPopupBackground
            else -> QuabeVioTheme.colors.composeBottomBarColors.backgroundColor
        }

        // Read here during composition because the onItemSelected callback runs outside
        // composition, where LocalContext.current cannot be called.
        val context = LocalContext.current

        if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            BackHandler(enabled = false, onBack = {})
        }

        CompositionLocalProvider(LocalBackgroundColor provides bottomBarColor) {
            // level is the back stack size minus one, read when the item is tapped. With three
            // entries on the stack, onItemSelected receives level 2.
            ResourceGuide(
                rcPageViewModel = viewModel,
                onItemSelected = { item, section, popupRect ->
                    viewModel.onItemSelected(
                        item = item,
                        section = section,
                        offset = popupRect,
                        tab = SplitWindowTabsEnum.RESOURCE_GUIDE,
                        containingWindowEnum = containingWindowEnum,
                        level = navController.currentBackStack.value.size - 1,
                        navController = navController,
                        context = context
                    )
                },
                containingWindowEnum = containingWindowEnum,
                navController = navController,
            )
        }
    }
}

/**
 * Registers six groups of destinations into the graph being built. They all share the same window
 * kind and controller, and the ones that create a ViewModel also share the same ViewModel
 * callback.
 */
fun NavGraphBuilder.resourceGuideGrouping(
    containingWindowEnum: ContainingWindowEnum,
    relatedContentQueryWindowType: RelatedContentQueryWindowType,
    navController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit
) {
    relatedContentScreen(
        containingWindowEnum,
        relatedContentQueryWindowType,
        navController,
        onViewModelChanged
    )

    chooseWordToLookup(
        containingWindowEnum,
        navController
    )

    relatedContentImageScreen(
        containingWindowEnum,
        relatedContentQueryWindowType,
        onViewModelChanged,
        navController
    )

    // Annotation and video destinations from other features get this pane's controller, so their
    // navigation stays on the same back stack as the resource guide screens.
    annotationsSplitGrouping(
        containingWindowEnum,
        navController,
        onViewModelChanged
    )

    videoScreen(
        containingWindowEnum,
        navController
    )

    // The lookup screen receives no query window type; its ViewModel is created without a factory.
    lookupScreen(containingWindowEnum, navController, onViewModelChanged)
}
