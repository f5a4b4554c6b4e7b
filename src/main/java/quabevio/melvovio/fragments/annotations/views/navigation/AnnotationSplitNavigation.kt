/*
 * Builds the split notes pane's navigation graph on the given controller, registering overview,
 * edit, note icon, tag, category, font-size and purchase destinations plus a redirect route. The
 * window value goes to every destination except the redirect, and the controller lets each one
 * navigate within this host. onViewModelChanged goes only to the destinations that accept it. The
 * host opens on a fixed redirect route, and the caller's startingRoute, finish and resource-guide
 * flag reach only redirectRouteSplitNotes.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import quabevio.melvovio.common.navigation.redirectRouteSplitNotes
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum

/**
 * Hosts the annotation destinations for the split notes pane; every destination here is registered
 * for the containing window passed in.
 */
@Composable
fun AnnotationSplitNavigation(
    isFromResourceGuide: Boolean,
    startingRoute: String,
    containingWindowEnum: ContainingWindowEnum,
    annotationNavController: NavHostController,
    onViewModelChanged: (ViewModel) -> Unit,
    finish: () -> Unit,
) {

    // The start destination is a fixed string, not startingRoute, and Navigation fails to build
    // the graph unless some route added in this lambda matches it.
    NavHost(
        navController = annotationNavController,
        startDestination = "navigation_redirect_route"
    ) {

        // Every destination in this host is registered for the same containing window.
        annotationOverview(
            containingWindowEnum,
            annotationNavController,
            onViewModelChanged
        )
        annotationEdit(
            containingWindowEnum,
            annotationNavController,
            onViewModelChanged
        )
        annotationChangeNoteIcon(
            containingWindowEnum,
            annotationNavController,
            onViewModelChanged
        )
        // Neither of these two registrations takes onViewModelChanged, so neither hands the caller
        // a view model through that callback.
        purchaseEnhancedNotes(containingWindowEnum, annotationNavController)
        noteEditorChangeFontSize(containingWindowEnum, annotationNavController)
        annotationEditTags(
            containingWindowEnum = containingWindowEnum,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )
        tagSelection(
            containingWindowEnum = containingWindowEnum,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )

        tagCreationOrEdit(
            containingWindowEnum = containingWindowEnum,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )

        categoryCreationOrEdit(
            containingWindowEnum = containingWindowEnum,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )

        categoryEditParentCategory(
            containingWindowEnum = containingWindowEnum,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )

        // Passing this NavGraphBuilder as builder lets the helper add its destination to this same
        // graph. This is the only place startingRoute, finish and isFromResourceGuide are used.
        redirectRouteSplitNotes(
            builder = this,
            startingRoute = startingRoute,
            annotationNavController = annotationNavController,
            finish = finish,
            isFromResourceGuide = isFromResourceGuide
        )
    }
}
