/*
 * Captures the overview model and one annotation item, so a later no-argument call passes that
 * item to the model's onDownloadAnnotationDoc.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

internal class DownloadAnnotationDocAction(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        return overviewModel.onDownloadAnnotationDoc(annotationItem)
    }
}
