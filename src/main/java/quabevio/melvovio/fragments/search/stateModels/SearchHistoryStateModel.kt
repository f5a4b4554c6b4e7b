/*
 * Holds search history display state: a loading flag, the recorded events, and callbacks for
 * selecting an event or deleting the history.
 */
package quabevio.melvovio.fragments.search.stateModels

import unnamed.SearchEventRecord

data class SearchHistoryStateModel(
    val loading: Boolean,
    val searchEvents: List<SearchEventRecord>,
    val onSearchEventSelected: (SearchEventRecord) -> Unit,
    val onDeleteHistory: () -> Unit
)
