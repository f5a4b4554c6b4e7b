/*
 * Builds the popup's own navigation graph on the supplied controller, registering the reader,
 * verse chooser, annotations, resource guide, search, copy, display settings and subscription
 * destinations, plus a redirect route. The host starts at a fixed redirect route, and the caller's
 * start destination and finish callback are handed to the redirect route builder instead. Enter
 * and exit transitions default to none, and the pop transitions reuse whatever enter and exit
 * transitions were passed, unless they are given separately.
 */
package quabevio.melvovio.fragments.main.views.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.common.verseChooser.views.navigation.verseChooserPickerScreen
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.navigation.annotationsGrouping
import quabevio.melvovio.fragments.copy.views.navigation.copyVerseScreen
import quabevio.melvovio.fragments.displaySettings.views.navigation.displaySettings
import quabevio.melvovio.fragments.reader.view.navigation.bibleWebViewPopup
import quabevio.melvovio.fragments.reader.view.navigation.updateAppToOpenDocumentDialog
import quabevio.melvovio.fragments.search.views.navigation.searchBookContentGrouping
import quabevio.melvovio.fragments.study.viewModels.RelatedContentQueryWindowType
import quabevio.melvovio.fragments.study.views.navigation.resourceGuideGrouping
import quabevio.melvovio.fragments.subscriptions.views.navigation.subscriptionPurchaseDialog

@Composable
fun MainViewPopupNavigation(
    startDestination: String,
    launchedFromWindowId: Int,
    onViewModelChanged: (viewModel: ViewModel?) -> Unit,
    popupNavController: NavHostController,
    finish: () -> Unit,
    enterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition) = { EnterTransition.None },
    exitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition) = { ExitTransition.None },
    popEnterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition) = enterTransition,
    popExitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition) = exitTransition
) {
    // The start destination is a fixed string rather than the startDestination parameter. The
    // graph can open only if one of the builders below registers a route with that name.
    NavHost(
        navController = popupNavController,
        startDestination = "navigation_redirect_route",
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition
    ) {
        // The same literal window id, 3, is also passed to annotationsGrouping, so the reader
        // popup and the annotations in this graph share it. launchedFromWindowId carries over the
        // id of the window that opened the popup.
        bibleWebViewPopup(windowId = 3, launchedFromWindowId = launchedFromWindowId, onViewModelChanged = onViewModelChanged, navController = popupNavController)
        updateAppToOpenDocumentDialog(navController = popupNavController)
        verseChooserPickerScreen(navController = popupNavController)
        annotationsGrouping(windowId = 3, containingWindowEnum = ContainingWindowEnum.POPUP, navController = popupNavController)
        // Both enums are set to POPUP, matching the containing window given to
        // annotationsGrouping. onViewModelChanged is shared with the reader destination.
        resourceGuideGrouping(containingWindowEnum = ContainingWindowEnum.POPUP, relatedContentQueryWindowType = RelatedContentQueryWindowType.POPUP, navController = popupNavController, onViewModelChanged = onViewModelChanged)
        searchBookContentGrouping(navController = popupNavController, launchedFromWindowId = launchedFromWindowId)
        copyVerseScreen(launchedFromWindowId = launchedFromWindowId, navController = popupNavController)
        displaySettings(navController = popupNavController)
        // Passes isFromFirstRun as false because this purchase dialog is reached from the popup.
        subscriptionPurchaseDialog(isFromFirstRun = false, navController = popupNavController)

        // This is the only place where the caller's startDestination and finish callback enter the
        // graph.
        redirectRoute(redirectRoute = startDestination, navController = popupNavController, finish = finish)
    }
}
