/*
 * Shows the highlights screen by passing the view model's overview and floating action button
 * state into the shared AnnotationOverview composable, along with the containing window kind and
 * the navigation controller.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationOverview

@Composable
fun HighlightsOverviewScreen(containingWindowEnum: ContainingWindowEnum, annotationViewModel: AnnotationsOverviewViewModel, annotationNavController: NavHostController) {
    // Both flows are collected only while the lifecycle is at least STARTED, and each new value
    // from either one recomposes this screen.
    AnnotationOverview(containingWindowEnum, annotationViewModel.annotationOverviewModel.collectAsStateWithLifecycle().value, annotationViewModel.annotationsFABModel.collectAsStateWithLifecycle().value, annotationNavController)
}
