/*
 * Holds the overview model and one annotation item, and invoking the action reports that item to
 * the model through onAnnotationItemEditSelected, with no arguments.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

internal class EditSelectedAnnotationAction(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        return overviewModel.onAnnotationItemEditSelected(annotationItem)
    }
}
