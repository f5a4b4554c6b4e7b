/*
 * Pairs a highlighter list and the current highlighter's id with callbacks to select or delete a
 * highlighter.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import unnamed.Highlighter

data class AnnotationEditHighlighterStateModel(
    val highlighters: List<Highlighter>,
    val currentHighlighterId: Long,
    val onHighlighterSelected: (Highlighter) -> Unit,
    val deleteHighlighter: (Highlighter) -> Unit,
)
