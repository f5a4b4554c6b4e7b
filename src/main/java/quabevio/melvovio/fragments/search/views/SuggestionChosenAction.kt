/*
 * Binds a suggestion callback to one suggestion and its position, so it can run with no arguments.
 */
package quabevio.melvovio.fragments.search.views

import core.otRelatedContent.items.IRCItem

internal class SuggestionChosenAction(
    private val onSuggestionChosen: (Int, IRCItem) -> Unit,
    private val index: Int,
    private val suggestion: IRCItem,
) : () -> Unit {
    override fun invoke() {
        onSuggestionChosen(index, suggestion)
    }
}
