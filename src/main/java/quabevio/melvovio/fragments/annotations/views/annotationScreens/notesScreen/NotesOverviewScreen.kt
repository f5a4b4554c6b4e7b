/*
 * Shows the notes screen through the shared AnnotationOverview composable, feeding it the view
 * model's overview and floating action button models, the containing window kind and the
 * navigation controller.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationOverview

@Composable
fun NotesOverviewScreen(containingWindowEnum: ContainingWindowEnum, annotationViewModel: AnnotationsOverviewViewModel, annotationNavController: NavHostController) {
    // Reading .value from collectAsStateWithLifecycle ties recomposition to both flows, which are
    // collected only while the lifecycle is at least STARTED.
    AnnotationOverview(containingWindowEnum, annotationViewModel.annotationOverviewModel.collectAsStateWithLifecycle().value, annotationViewModel.annotationsFABModel.collectAsStateWithLifecycle().value, annotationNavController)
}
