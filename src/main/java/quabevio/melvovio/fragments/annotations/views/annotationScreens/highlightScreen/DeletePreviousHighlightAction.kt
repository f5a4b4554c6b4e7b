/*
 * Click handler that tells the highlight state model to delete the previous highlight and then
 * runs the given back action, in that order.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel

class DeletePreviousHighlightAction(
    private val highlightStateModel: AnnotationCreateHighlightStateModel,
    private val onBackPressed: () -> Unit
) : () -> Unit {
    override fun invoke() {
        highlightStateModel.onDeletePreviousHighlight()
        onBackPressed()
    }
}
