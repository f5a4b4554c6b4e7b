/*
 * Binds one annotation item to the model's goToAnnotationReference, so a click handler that takes
 * no arguments can pass that item to the model.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

internal class GoToAnnotationAction(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        return overviewModel.goToAnnotationReference(annotationItem)
    }
}
