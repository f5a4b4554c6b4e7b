/*
 * Shows the book ribbons screen by handing the shared AnnotationOverview composable the view
 * model's current overview and floating action button models, together with the containing window
 * kind and navigation controller.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.bookRibbonsScreen

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationOverview

@Composable
fun BookRibbonsOverviewScreen(containingWindowEnum: ContainingWindowEnum, annotationViewModel: AnnotationsOverviewViewModel, annotationNavController: NavHostController) {
    // collectAsStateWithLifecycle collects each flow only while the lifecycle is at least STARTED,
    // and reading .value recomposes this screen when either model emits.
    AnnotationOverview(containingWindowEnum, annotationViewModel.annotationOverviewModel.collectAsStateWithLifecycle().value, annotationViewModel.annotationsFABModel.collectAsStateWithLifecycle().value, annotationNavController)
}
