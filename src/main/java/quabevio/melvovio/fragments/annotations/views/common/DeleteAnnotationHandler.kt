package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

/**
 * Handler for deleting an annotation.
 *
 * @param overviewModel The annotation overview state model
 */
class DeleteAnnotationHandler(
    private val overviewModel: AnnotationOverviewStateModel
) : (AnnotationItem) -> Unit {
    /**
     * Wraps the single item in a list so one deletion takes the same path as a bulk delete.
     */
    override fun invoke(annotation: AnnotationItem) {
        overviewModel.deleteAnnotations(listOf(annotation))
    }
}
