/*
 * Shows the tag overview by passing the same view model flows into AnnotationOverview as the
 * saved-passages screen does, so the two screens differ only in the window value and view model
 * their callers supply.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.tagScreen

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationOverview

@Composable
fun TagOverviewScreen(
    containingWindowEnum: ContainingWindowEnum,
    annotationViewModel:AnnotationsOverviewViewModel,
    annotationNavController: NavHostController
) {
    // Each flow's latest value is read during composition, so a new emission recomposes the
    // overview. Both must be StateFlows because no initial value is given.
    AnnotationOverview(
        containingWindowEnum = containingWindowEnum,
        overviewModel = annotationViewModel.annotationOverviewModel.collectAsStateWithLifecycle().value,
        fabModel = annotationViewModel.annotationsFABModel.collectAsStateWithLifecycle().value,
        annotationNavController = annotationNavController
    )
}
