/*
 * No-argument action bound to one annotation. Invoking it passes that annotation to the overview
 * model's goToAnnotationReference, so it fits where a plain callback is expected.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

internal class TagsVariantGoToReference(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        overviewModel.goToAnnotationReference(annotationItem)
    }
}
