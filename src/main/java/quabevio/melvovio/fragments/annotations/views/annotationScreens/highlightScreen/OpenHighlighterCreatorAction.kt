/*
 * Click handler that navigates to the highlighter creation or editor screen, building the route
 * with no arguments. Unlike the tag and category navigators, it logs no analytics event.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

class OpenHighlighterCreatorAction(
    private val annotationNavController: NavHostController
) : () -> Unit {
    override fun invoke() {
        annotationNavController.navigate(
            AnnotationScreenRoutes.HighlighterCreationOrEditorScreen.withArgs()
        )
    }
}
