/*
 * Renders one row of a lazy suggestion list by taking the item at the row index and drawing it
 * with SuggestionItem, whose click reports that index and item to onSuggestionChosen.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import core.otRelatedContent.items.IRCItem

private class SuggestionsItemLambda(
    private val items: List<IRCItem>,

    private val suggestions: List<IRCItem>,

    private val onSuggestionChosen: (idx: Int, item: IRCItem) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]

        SuggestionItem(
            item = item,
            showDivider = suggestions.lastIndex != index,
            onClick = SuggestionChosenAction(
                onSuggestionChosen = onSuggestionChosen,
                index = index,
                suggestion = item
            )
        )
    }
}
