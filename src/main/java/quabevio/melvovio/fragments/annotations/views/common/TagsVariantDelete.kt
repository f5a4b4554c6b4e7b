/*
 * No-argument action bound to one annotation. When invoked, it asks the overview model to delete
 * that annotation, wrapped as a one-item list.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

internal class TagsVariantDelete(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        overviewModel.deleteAnnotations(listOf(annotationItem))
    }
}
