/*
 * Click handler bound to one highlighter: it records that highlighter as chosen in the state
 * model, then runs the onHighlighterChosen callback, so the callback sees the updated model.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel

import unnamed.Highlighter

private class HighlighterChoiceAction(
    private val highlightStateModel: AnnotationCreateHighlightStateModel,
    private val highlighter: Highlighter,
    private val onHighlighterChosen: () -> Unit
) : () -> Unit {
    override fun invoke() {
        highlightStateModel.onHighlighterChosen(highlighter)
        onHighlighterChosen()
    }
}
