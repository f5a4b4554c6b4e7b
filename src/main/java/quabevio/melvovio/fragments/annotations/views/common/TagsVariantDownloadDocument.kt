/*
 * No-argument action bound to one annotation. Invoking it passes that annotation to the overview
 * model's onDownloadAnnotationDoc, so it can serve as a plain click callback.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

internal class TagsVariantDownloadDocument(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        overviewModel.onDownloadAnnotationDoc(annotationItem)
    }
}
