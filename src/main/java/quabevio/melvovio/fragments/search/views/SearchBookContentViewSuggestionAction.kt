/*
 * Passes a chosen suggestion and its window index to the state model. It then goes back only when
 * the suggestion is a verse search result; other item types trigger no navigation.
 */
package quabevio.melvovio.fragments.search.views

import quabevio.melvovio.fragments.search.stateModels.SearchBookContentStateModel

import core.otRelatedContent.items.IRCItem

import unnamed.VerseSearchResult

class SearchBookContentViewSuggestionAction(
    private val searchStateModel: SearchBookContentStateModel,
    private val onBackPressed: () -> Unit,
): ((Int,IRCItem) -> Unit) {

    override fun invoke(jwindow: Int, suggestion: IRCItem) {
        searchStateModel.onSuggestionChosen(jwindow, suggestion)
        if (suggestion is VerseSearchResult) {
            onBackPressed.invoke()
        }
    }
}
