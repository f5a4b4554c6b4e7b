/*
 * Confirm action for the delete dialog. It deletes the annotations it was built with through the
 * overview model, then sets the dialog's visibility flag to false.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

class DeleteSelectedAnnotations(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotations: Collection<AnnotationItem>,
    private val showDeleteAnnotationsDialog: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        // deleteAnnotations receives a new List copied from the collection when the click happens.
        val newAnnotationList = annotations.toList()
        overviewModel.deleteAnnotations(newAnnotationList)
        showDeleteAnnotationsDialog.value = false
    }
}
