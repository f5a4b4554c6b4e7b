/*
 * Tap handler that passes the tapped annotation item straight to the overview model's
 * onDownloadAnnotationDoc and adds no logic of its own.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

class DownloadAnnotationDocTap(
    private val overviewModel: AnnotationOverviewStateModel
) : ((AnnotationItem) -> Unit) {
    override fun invoke(annotation: AnnotationItem) {
        overviewModel.onDownloadAnnotationDoc(annotation)
    }
}
