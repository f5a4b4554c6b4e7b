/*
 * Shows the saved-passages overview by reading two StateFlows from the shared
 * AnnotationsOverviewViewModel, the overview model and the floating action button model. It passes
 * their current values, along with the window and nav controller, to the common AnnotationOverview
 * composable.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.savedPassagesScreen

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationOverview

@Composable
fun SavedPassagesOverviewScreen(
    containingWindowEnum: ContainingWindowEnum,
    annotationViewModel: AnnotationsOverviewViewModel,
    annotationNavController: NavHostController
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and
    // reading .value here makes the screen recompose whenever either flow emits.
    AnnotationOverview(
        containingWindowEnum = containingWindowEnum,
        overviewModel = annotationViewModel.annotationOverviewModel.collectAsStateWithLifecycle().value,
        fabModel = annotationViewModel.annotationsFABModel.collectAsStateWithLifecycle().value,
        annotationNavController = annotationNavController
    )
}
