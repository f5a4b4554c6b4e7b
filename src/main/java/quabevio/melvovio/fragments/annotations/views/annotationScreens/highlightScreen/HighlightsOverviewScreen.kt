package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationOverview

@Composable
fun HighlightsOverviewScreen(windowId: Int, annotationViewModel: AnnotationsOverviewViewModel, annotationNavController: NavHostController) {
    // Same wiring as the other overview screens: overview state and FAB state both come from the
    // shared view model.
    AnnotationOverview(windowId, annotationViewModel.annotationOverviewModel.collectAsStateWithLifecycle().value, annotationViewModel.annotationsFABModel.collectAsStateWithLifecycle().value, annotationNavController)
}
