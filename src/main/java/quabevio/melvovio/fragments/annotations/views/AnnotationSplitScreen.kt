/*
 * Declares a composable that takes a source flag, a starting route, a containing-window enum, a
 * navigation controller and two callbacks.
 */
package quabevio.melvovio.fragments.annotations.views

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum

/**
 * onViewModelChanged takes any ViewModel subtype, and finish takes no arguments and returns
 * nothing.
 */
@Composable
fun AnnotationSplitScreen(isFromResourceGuide: Boolean, startingRoute: String, containingWindowEnum: ContainingWindowEnum, annotationNavController: NavHostController,
                          onViewModelChanged: (ViewModel) -> Unit, finish: () -> Unit) {
}
