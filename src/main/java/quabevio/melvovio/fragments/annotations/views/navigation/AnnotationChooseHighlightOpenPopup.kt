package quabevio.melvovio.fragments.annotations.views.navigation

import quabevio.melvovio.fragments.main.data.OpenMainViewPopup
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import unnamed.Annotation

/**
 * Opens the edit screen for the chosen annotation through the main view popup, passing its object
 * id and annotation type 16.
 */
private class AnnotationChooseHighlightOpenPopup(
    private val launchedFromWindowId: Int
) : Function1<Annotation, Unit> {
    /**
     * launchedFromWindowId is carried into the popup request unchanged, so the popup is tied to
     * the window that started the choice.
     */
    override fun invoke(annotation: Annotation) {
        MainViewPopupRepo.openMainViewPopup(
            OpenMainViewPopup(
                startingRoute = AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                    annotationId = annotation.GetObjectId(), annotationTypeId = 16
                ),
                launchedFromWindowId = launchedFromWindowId
            )
        )
    }
}
