/*
 * Navigates to the annotation overview screen for a tapped tag.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

import unnamed.UserTagsTable

internal class OpenTagOverviewAction(
    private val annotationNavController: NavHostController,
) : (UserTagsTable) -> Unit {
    override fun invoke(tag: UserTagsTable) {
        // Navigation goes through the annotation nav controller passed in. The route is built from
        // the tag's object id followed by the fixed arguments null, 273L and -1L.
        annotationNavController.navigate(
            AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(
                tag.GetObjectId(),
                null,
                273L,
                -1L,
            ),
        )
    }
}
