/*
 * Builds the Compose navigation host for the notes screens, registering the annotation, sort,
 * icon, font-size, purchase and tag/category destinations through one grouping extension. Every
 * destination shares the same NavHostController, and most also get the containing-window value and
 * a callback that reports view model changes upward.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum

@Composable
fun SplitWindowNotesNavigation(
    startingRoute: String,
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (viewModel: ViewModel) -> Unit,
    onNotesLoaded: () -> Unit
) {
    // The host starts at a fixed redirect destination rather than at startingRoute; startingRoute
    // reaches the graph only through redirectRoute, which is registered in the same builder.
    NavHost(
        navController,
        startDestination = "navigation_redirect_route",
        builder = {
            annotationsSplitGrouping(
                containingWindowEnum = containingWindowEnum,
                navController = navController,
                onViewModelChanged = onViewModelChanged,
                onNotesTabLoaded = onNotesLoaded
            )
            redirectRoute(startingRoute, navController)
        }
    )
}

/**
 * Public extension, so the same set of destinations can be added to another graph;
 * onNotesTabLoaded defaults to a no-op for callers without a load hook.
 */
fun NavGraphBuilder.annotationsSplitGrouping(
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
    onViewModelChanged: (viewModel: ViewModel) -> Unit,
    onNotesTabLoaded: () -> Unit = {}
) {
    annotationOverview(containingWindowEnum, navController, onViewModelChanged, onNotesTabLoaded)
    sortOptionsModalSheet(navController)
    annotationEdit(containingWindowEnum, navController, onViewModelChanged)
    annotationChangeNoteIcon(containingWindowEnum, navController, onViewModelChanged)
    purchaseEnhancedNotes(containingWindowEnum, navController)
    noteEditorChangeFontSize(containingWindowEnum, navController)
    //TAGS
    annotationEditTags(containingWindowEnum, navController, onViewModelChanged)
    // Takes navController before the window value, unlike the calls around it.
    tagSelection(navController, containingWindowEnum, onViewModelChanged)
    tagCreationOrEdit(containingWindowEnum, navController, onViewModelChanged)
    categoryCreationOrEdit(containingWindowEnum, navController, onViewModelChanged)
    categoryEditParentCategory(containingWindowEnum, navController, onViewModelChanged)
}
