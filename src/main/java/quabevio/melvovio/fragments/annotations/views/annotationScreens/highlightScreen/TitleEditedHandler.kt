/*
 * Handler for a new title: it sets the hasEditedTitle flag back to false, then passes the new name
 * to the state model to rename the highlight.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel

private class TitleEditedHandler(
    private val hasEditedTitle: MutableState<Boolean>,
    private val highlightStateModel: AnnotationCreateHighlightStateModel
) : (String) -> Unit {
    override fun invoke(newName: String) {
        hasEditedTitle.value = false
        highlightStateModel.updateHighlightName(newName)
    }
}
