package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import quabevio.melvovio.common.navigation.redirectRouteSplitNotes
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum

/**
 * Hosts the annotation destinations for the split notes pane; every destination here is registered
 * with window id 2.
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

    // The start destination is the redirect route, which decides where to go from startingRoute,
    // so startingRoute is never used as the start directly.
    NavHost(
        navController = annotationNavController,
        startDestination = "navigation_redirect_route"
    ) {

        // Changing the window id here without changing the other destinations would give screens
        // in the same host different window ids.
        annotationOverview(
            this,
            2,
            annotationNavController,
            onViewModelChanged
        )
        annotationEdit(
            this,
            2,
            containingWindowEnum,
            annotationNavController,
            onViewModelChanged
        )
        annotationChangeNoteIcon(
            this,
            2,
            annotationNavController,
            onViewModelChanged
        )
        purchaseEnhancedNotes(this, annotationNavController)
        noteEditorChangeFontSize(this, annotationNavController)
        annotationEditTags(
            builder = this,
            windowId = 2,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )
        tagSelection(
            builder = this,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )

        tagCreationOrEdit(
            builder = this,
            windowId = 2,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )

        categoryCreationOrEdit(
            builder = this,
            windowId = 2,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )

        categoryEditParentCategory(
            builder = this,
            windowId = 2,
            navController = annotationNavController,
            onViewModelChanged = onViewModelChanged
        )

        // Only this destination receives finish and isFromResourceGuide, so leaving the split
        // notes flow is decided here.
        redirectRouteSplitNotes(
            builder = this,
            startingRoute = startingRoute,
            annotationNavController = annotationNavController,
            finish = finish,
            isFromResourceGuide = isFromResourceGuide
        )
    }
}
