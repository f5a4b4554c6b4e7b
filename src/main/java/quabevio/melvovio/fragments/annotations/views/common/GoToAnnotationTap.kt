/*
 * Tap handler that hands the tapped annotation item to the overview model's
 * goToAnnotationReference and adds no logic of its own.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

class GoToAnnotationTap(
    private val overviewModel: AnnotationOverviewStateModel
) : ((AnnotationItem) -> Unit) {
    override fun invoke(annotation: AnnotationItem) {
        overviewModel.goToAnnotationReference(annotation)
    }
}
