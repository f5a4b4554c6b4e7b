/*
 * Pairs a list of highlighters with a callback that deletes one of them.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import unnamed.Highlighter

data class HighlighterSelectionStateModel(
    val highlighters: List<Highlighter>,
    val deleteHighlighter: (highlighter: Highlighter) -> Unit,
)
